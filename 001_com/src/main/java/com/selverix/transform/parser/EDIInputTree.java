package com.selverix.transform.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The EDIInputTree class represents an XML element extracted from
 * an EDI input stream.  It consists of a name (required) and either
 * a list of attributes, a value or a list of subnodes.
 * sendToParser() reports the element to the parser and then
 * invokes itself on any subnodes.
 */

public class EDIInputTree {
  
  /**
   * Which fields are set depends on the constructor: name-only gives a subtree list, the others
   * give a value or attributes.
   */
  private String name;
  private List subtree;
  private String value;
  private List attributes;
  
  public EDIInputTree(String name) {
    this.name = name;
    subtree = new ArrayList();
  }
  
  public EDIInputTree(String name, String value) {
    this.name = name;
    this.value = value;
  }
  
  public EDIInputTree(String name, List attributes) {
    this.name = name;
    this.attributes = attributes;
  }
  
  public void addTreeNode(EDIInputTree node) {
    // Only nodes built with the name-only constructor have a list; on any other node this throws
    // NullPointerException.
    subtree.add(node);
  }
  
  public String getName() {
    return name;
  }
  
  public String getValue() {
    return value;
  }
  
  public List getAttributes() {
    return attributes;
  }
  
  public List getSubTree() {
    return subtree;
  }
  
  /**
   * Emits the node depth first. A value takes precedence over subtree, and an attributes-only node
   * becomes an empty element.
   */
  public void sendToParser(EDIParser m_ediParser)
    throws SAXException
  {
    m_ediParser.emitStartElement(name, attributes);
    if(value != null) {
      m_ediParser.emitCharacters(value);
    } else if(subtree != null) {
      for(Iterator iter = subtree.iterator(); iter.hasNext(); ) {
        EDIInputTree node = (EDIInputTree)iter.next();
        node.sendToParser(m_ediParser);
      }
      
    }
    m_ediParser.emitEndElement(name);
  }
}
