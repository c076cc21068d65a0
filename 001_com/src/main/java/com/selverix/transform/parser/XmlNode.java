/*
 * A tree node for building XML output. A node carries either a text value (a leaf) or a list of
 * child nodes, and toElement turns it into a JDOM Element recursively. emitStart writes the start
 * tag early through HL7Parser.writeStartElement and sets started. ParseCursor reads started to
 * decide whether a closed child is written at once. It sets closed so that hasContent stays true
 * after written children are removed.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Node in an XML tree structure.
 */
public class XmlNode {
    private String name;
    private List   children;
    private String value;
    /**
     * Set only after writeStartElement returns without an exception.
     */
    private boolean started = false;
    /**
     * Set by close; it keeps hasContent true when the node's children were written and then
     * removed.
     */
    private boolean closed  = false;


    // ----------------------------------------------------------

    /**
     * Constructor
     */
    public XmlNode(String name) {
        this.name       = name;
        this.children   = new ArrayList();
    }

    // ----------------------------------------------------------

    /**
     * Start a node and write it
     */
    public XmlNode(String name, HL7Parser parser) {
        this(name);
        // The start tag is written at construction, so children closed under this node can be
        // written at once.
        emitStart(parser);
    }

    // ----------------------------------------------------------

    /**
     * Constructor
     */
    public XmlNode(String name, String value) {
        this.name       = name;
        // A leaf's children list stays null. hasContent checks for null, and toElement uses the
        // value instead of the children.
        this.value      = value;
    }

    // ----------------------------------------------------------

    /**
     * Emit the opening tag of this node
     */
    public final void emitStart(HL7Parser parser) {

        // A failed write is swallowed and leaves started false. Children of this node are then
        // kept in the tree instead of being written at once.
        try {
            parser.writeStartElement(name);
            started = true;
        }
        catch (Exception ignored) {
        }
    }

    // ----------------------------------------------------------

    /**
     * Accessor
     */
    public boolean isStarted() {
        return(started);
    }

    // ----------------------------------------------------------

    /**
     * Mutator
     */
    public void addChild(XmlNode node) {
        children.add(node);
    }

    // ----------------------------------------------------------

    /**
     * Mutator
     */
    public void removeChild(XmlNode node) {
        children.remove(node);
    }

    // ----------------------------------------------------------

    public void close() {
        closed = true;
    }


    // ----------------------------------------------------------

    public boolean hasContent() {
        // A node counts as having content if it was closed or still has children. For example,
        // after ParseCursor writes and removes the only child, closed keeps this true.
        return(closed ||
            (children != null && children.size() > 0));
    }


    // ----------------------------------------------------------

    /**
     * Accessor
     */
    public String getName()  { return(name); }


    // ----------------------------------------------------------

    /**
     * Accessor
     */
    public String getValue()  { return(value); }


    // ----------------------------------------------------------

    /**
     * Accessor
     */
    public List getChildren()  { return(children); }


    // ----------------------------------------------------------

    /**
     * Return true if this node represents data.
     */
    public boolean hasValue() {
        return(value != null);
    }


    // ----------------------------------------------------------

    /**
     * Generate and return an XML DOM Element for this node.
     */
    public Element toElement() {

        Element root = new Element(name);
        // A value takes priority: when one is set, the children are not output.
        if (hasValue()) {
            root.addContent(value);
        }
        else {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                XmlNode subtree = (XmlNode)iter.next();
                root.addContent(subtree.toElement());
            }
        }

        return(root);

    }


    // ----------------------------------------------------------

    public String toString() {
        // Prints the JDOM element built from this node and its whole subtree.
        return(HL7Toolkit.elementToString(toElement()));
    }


    // ----------------------------------------------------------

}
