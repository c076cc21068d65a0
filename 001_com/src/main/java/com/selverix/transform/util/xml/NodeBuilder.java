/*
 * Builds a MagicElement tree from SAX events while a document is being parsed, so callers can take
 * records off the top level before parsing ends. Open elements sit on a stack: each start tag
 * attaches a new element to the one on top and pushes it, and each end tag pops it and attaches
 * the character data gathered in the shared buffer. The element passed to the constructor, or else
 * the first element parsed, is kept as parent, and its children are the top-level records.
 * getTopRecordSet detaches those records one at a time, oldest first, each wrapped in a new
 * element that has the parent's name.
 */
package com.selverix.transform.util.xml;

import com.selverix.transform.tree.MagicElement;

import java.util.List;
import java.util.Stack;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @preserve
 * NodeBuilder工具--會在XMLReader讀取XML資料時同步建構出頂層的XML節點
 */
public class NodeBuilder extends DefaultHandler {

  /**
   * Scratch reference to whichever element was last peeked or popped; it holds no state between
   * callbacks.
   */
  private MagicElement node = null;
  private MagicElement parent = null;

  /**
   * Stack of elements whose end tag has not been seen yet; when the element constructor is used,
   * that element stays at the bottom.
   */
  private Stack elemPool = new Stack();

  private final static String PREFIX_SEPARATOR = ":";

  private boolean endOfDocument;

  /**
   * Text of the current element; it is cleared at every start and end tag, so text in front of a
   * child element is lost and only text after the last child's end tag is kept.
   */
  StringBuffer sb = new StringBuffer();

  public NodeBuilder() {
  }

  public NodeBuilder(MagicElement element) {
    this.parent = element;
    this.endOfDocument = false;
    elemPool.push(parent);
  }

  public void startElement( String namespaceURI, String localName, String qName, Attributes atts) {
    MagicElement newElement = createElement(namespaceURI, localName, qName, atts);

    if (!elemPool.empty()) {
      node = (MagicElement)elemPool.peek();
      node.addContent(newElement);
    } else {
      // With the no-argument constructor the stack starts empty, so the first element parsed
      // becomes the root and parent.
      this.parent = newElement;
    }
    elemPool.push(newElement);
    stringBufferClear(sb);
  }

  public void characters(char[] ch, int start, int length) {
    sb.append(ch, start, length);
  }

  public void endElement(String namespaceURI, String localName, String qName) {
    if (!elemPool.empty()) {
      node = (MagicElement)elemPool.pop();
      // Only an empty buffer is skipped; whitespace-only text is still added as content.
      if (sb.length() > 0 ){
        node.addContent(sb.toString());
      }
    }
    stringBufferClear(sb);
  }

  public void endDocument() {
    endOfDocument = true;
  }

  public boolean isDocumentEnd() {
    return endOfDocument;
  }

  public MagicElement getBuildedNode() {
    return parent;
  }

  private MagicElement createElement(String namespaceURI, String localName, String qName, Attributes atts) {
    MagicElement retElement = new MagicElement(localName);

    //handle namespace
    Namespace ns = retrieveNamespace(namespaceURI, localName, qName);
    if (ns != null) retElement.setNamespace(ns);

    // Attributes
    for (int i = 0; ((atts != null) && (i < atts.getLength())); i++) {
      String attrName = atts.getLocalName(i);
      String attrValue = atts.getValue(i);
      // Attributes whose local name is null or empty are not copied.
      if ((attrName != null) && (attrName.length() > 0)) {
        Attribute attribute = new Attribute(attrName, attrValue);
        ns = retrieveNamespace(atts.getURI(i), attrName, atts.getQName(i));
        if (ns != null) attribute.setNamespace(ns);
        retElement.setAttribute(attribute);
      }
    }
    return retElement;
  }

  private Namespace retrieveNamespace(String namespaceURI, String localName, String qName) {
    Namespace ns = null;
    if (namespaceURI != null && namespaceURI.length() > 0) {
      // A qName such as "p:item" with local name "item" gives the prefixed namespace "p"; an equal
      // qName and local name gives the default namespace.
      if (localName.equals(qName)) { // if no namespace prefix,
        ns = Namespace.getNamespace(namespaceURI);
      } else {              // with namespace prefix
        int index = qName.indexOf(PREFIX_SEPARATOR);
        if (index != -1) {
          ns = Namespace.getNamespace(qName.substring(0, index), namespaceURI);
        }
      }
    }
    return ns;
  }

  public void stringBufferClear(StringBuffer sb){
    if (sb.length() > 0) sb.delete(0,sb.length());
  }

  public boolean isDone() {
    return elemPool.empty();
  }

  public boolean isTopRecordSetReady() {
    // Children are attached at their start tag, so a second child means the first child's end tag
    // has already been parsed.
    return (parent != null && parent.getChildren().size() > 1);
  }

  public boolean hasTopRecordSet() {
    // Also true while parent is still null, before any element has been built.
    return (parent == null || parent.getChildren().size() > 0);
  }

  public Element getTopRecordSet() {
    if (parent == null) return null;
    List list = parent.getChildren();
    if (list.size() > 0) {
      Element retEle = new Element(parent.getName());
      // remove(0) takes the record out of parent, so repeated calls drain the records in document
      // order.
      retEle.addContent((Element)list.remove(0));
      return retEle;
    }
    return null;
  }

}
