/*
 * Builds a small element tree in which each node is either a leaf holding text or a branch holding
 * an ordered list of children. toElement turns the tree into JDOM elements with XML-safe names,
 * and toString serializes that result. writeTo replays the same tree as start, text and end events
 * through a SwiftParser.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.xml.sax.SAXException;

/**
 * Simple element tree node that can be converted to a JDOM
 * element or replayed as SAX events through a SwiftParser.
 */
public class ElementNode 
{   
    private String name;
    private List   children;
    private String text;
    
    public ElementNode(String name)
    {
        this.name     = name;
        this.children = new ArrayList();
    }
    
    /**
     * Leaf constructor: no child list is created, so addChild and removeChild only work on nodes
     * made with the name-only constructor.
     */
    public ElementNode(String name, String text)
    {
        this.name = name;
        this.text = text;
    }
    
    public void addChild(ElementNode node)
    {
        children.add(node);
    }
    
    public void removeChild(ElementNode node)
    {
        children.remove(node);
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getText()
    {
        return text;
    }
    
    public List getChildren()
    {
        return children;
    }
    
    public boolean isLeaf()
    {
        // A node counts as a leaf whenever it has text, even empty text.
        return text != null;
    }
    
    public Element toElement()
    {   
        Element root = new Element(XmlUtils.toXmlName(name));
        if (!isLeaf()) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                ElementNode child = (ElementNode)iter.next();
                root.addContent(child.toElement());
            }
            return root;
        }
        root.addContent(text);
        return root;
    }
    
    public String toString()
    {
        return XmlUtils.toXmlString(toElement());
    }
    
    public void writeTo(SwiftParser parser)
                    throws SAXException
    {
        // The raw name is passed on; SwiftParser.startTag normalizes it.
        parser.startTag(name);
        if (text == null) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                ElementNode node = (ElementNode)iter.next();
                node.writeTo(parser);
            }
        }
        else
            parser.writeText(text);

        parser.endTag(name);
    }
}
