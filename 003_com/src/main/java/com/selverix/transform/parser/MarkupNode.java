/*
 * Tree of named nodes replayed as SAX events through an EdiParser. Depending on the constructor
 * used, a node holds text, children or an attribute list. writeTo emits the text when present and
 * otherwise recurses into the children; an attribute-only node becomes an empty element carrying
 * those attributes.
 */
package com.selverix.transform.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * This class is a generic representation of node within
 * a markup language.
 */
public class MarkupNode 
{   
    private String name;
    private List   children;
    private String text;
    /**
     * Each entry is a two-element name and value string array, the form EdiParser.startTag reads.
     */
    private List   attributes;
    
    public MarkupNode(String name)
    {
        this.name     = name;
        this.children = new ArrayList();
    }
    
    public MarkupNode(String name, String text)
    {
        this.name = name;
        this.text = text;
    }
    
    public MarkupNode(String name, List attributes)
    {
        this.name       = name;
        this.attributes = attributes;
    }
    
    public void addChild(MarkupNode node)
    {
        children.add(node);
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getText()
    {
        return text;
    }
    
    public List getAttributes()
    {
        return attributes;
    }
    
    public List getChildren()
    {
        return children;
    }
    
    public void writeTo(EdiParser parser) 
                    throws SAXException
    {
        parser.startTag(name, attributes);
        
        // Text takes priority; children is null for text and attribute nodes, so those get no
        // recursion.
        if (text != null)
            parser.writeText(text);
        else 
        if (children != null) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                MarkupNode node = (MarkupNode)iter.next();
                node.writeTo(parser);
            }
        }
        parser.endTag(name);
    }
}
