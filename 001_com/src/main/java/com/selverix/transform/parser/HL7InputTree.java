/*
 * Builds a named tree of HL7 values that can be rendered as a JDOM element. A node with a value is
 * a leaf, and any other node is a branch whose children become nested elements in insertion order.
 * A node can also write its start element to an HL7Parser before the tree is rendered.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class HL7InputTree {

    public HL7InputTree(String name) {
        this.name = name;
        subtree = new ArrayList();
    }

    public HL7InputTree(String name, HL7Parser parser) {
        this(name);
        send(parser);
    }

    /**
     * Leaf constructor: subtree stays null, which isNotEmpty checks and which toXML does not reach
     * while value is non-null.
     */
    public HL7InputTree(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void send(HL7Parser parser) {
        // Any failure from writeStartElement is swallowed, which leaves alreadySent false so
        // callers can tell that the start element was not written.
        try {
            parser.writeStartElement(name);
            alreadySent = true;
        } catch (Exception ex) {// ignored
        }
    }

    public boolean alreadySent() {
        return alreadySent;
    }

    public void addTreeNode(HL7InputTree node) {
        subtree.add(node);
    }

    public void removeTreeNode(HL7InputTree node) {
        subtree.remove(node);
    }

    public void setNotEmpty() {
        notEmpty = true;
    }

    public boolean isNotEmpty() {
        return notEmpty || (subtree != null && subtree.size() > 0);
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

    public boolean isLeaf() {
        return value != null;
    }

    public Element toXML() {
        Element root = new Element(name);
        if (isLeaf()) {
            root.addContent(value);
        } else {
            Iterator iter = subtree.iterator();
            while (iter.hasNext()) {
                HL7InputTree subtree = (HL7InputTree) iter.next();
                root.addContent(subtree.toXML());
            }
        }

        return root;
    }

    public String toString() {
        return HL7Toolkit.elementToString(toXML());
    }

    private String name;
    private String value;
    private List subtree;
    private boolean alreadySent = false;
    // marks the node as not empty even when it has no subtree
    private boolean notEmpty = false;
}
