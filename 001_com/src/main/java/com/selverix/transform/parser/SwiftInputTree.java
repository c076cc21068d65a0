/*
 * Holds one node of a parsed SWIFT input tree, which is either a leaf with a text value or a
 * branch with an ordered list of child nodes. toXML turns the node and its descendants into a JDOM
 * element by recursion, and toString prints that element. sendToParser replays the same tree
 * depth-first as start, characters and end events.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.xml.sax.SAXException;

/**
 * This class represents a tree structure in SWIFT input document. It is
 * only used internally for parsing SWIFT input.
 */
 
public class SwiftInputTree {
    /**
     * Child list, created only by the name-only constructor; leaf nodes keep it null, so
     * addTreeNode and removeTreeNode are only for branch nodes.
     */
    private String        name;
    private List          subtree;
    private String        value;
    
    public SwiftInputTree(String name) {
        this.name = name;
        subtree = new ArrayList();
    }
    
    public SwiftInputTree(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    public void addTreeNode(SwiftInputTree node) {
        subtree.add(node);
    }
    
    public void removeTreeNode(SwiftInputTree node) {
        subtree.remove(node);
    }
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }
    
    public List getSubTree() {
        return subtree;
    }
    
    /**
     * A node counts as a leaf only when its value is non-null, so a branch never gets text
     * content.
     */
    public boolean isLeaf() {
        return value != null;
    }
    
    public Element toXML() {
        Element root = new Element(SwiftToolkit.toElementName(name));
        if (isLeaf()) root.addContent(value);
        else {
            Iterator iter = subtree.iterator();
            while (iter.hasNext()) {
                SwiftInputTree subtree = (SwiftInputTree)iter.next();
                root.addContent(subtree.toXML());
            }
        }
        return root;
    }
    
    public String toString() {
        return SwiftToolkit.elementToString(toXML());
    }
    
    /**
     * Each node sends startElement, then either its value or each child in list order, then
     * endElement, so the events always nest properly.
     */
    public void sendToParser(SwiftParser parser) throws SAXException{
        parser.startElement(name);
        
        if (value != null) {
            parser.characters(value);
        }
        else {
            Iterator iter = subtree.iterator();
            while (iter.hasNext()) {
                SwiftInputTree node = (SwiftInputTree)iter.next();
                node.sendToParser(parser);
            }
        }
        
        parser.endElement(name);
    }
    
}
