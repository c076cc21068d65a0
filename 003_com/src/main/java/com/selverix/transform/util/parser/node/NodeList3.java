package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered, growable child list. Because it is a Node2 itself, it sits between its owner and the
 * elements, and the elements see the list as their parent.
 */
public class NodeList3 implements NodeCollection {
    private Node2 parent;
    public Vector children;
    public NodeList3() {
        this.children = new Vector();
    }

    public NodeList3(Node2 firstNode) {
        this.children = new Vector();
        this.addChild(firstNode);
    }

    public void addChild(Node2 child) {
        // The child must not be null. It is stored first, so a null stays in the list and then
        // setParent throws NullPointerException.
        this.children.addElement(child);
        child.setParent(this);
    }

    public Enumeration children() {
        return this.children.elements();
    }

    /**
     * An index outside 0 to childCount()-1 throws ArrayIndexOutOfBoundsException from the Vector.
     */
    public Node2 getChild(int index) {
        return (Node2)this.children.elementAt(index);
    }

    public int childCount() {
        return this.children.size();
    }

    public boolean hasChildren() {
        return this.children.size() != 0;
    }

    public void accept(ElementVisitor v) {
        v.visit(this);
    }

    public Object accept(ArgVisitor v, Object argu) {
        return v.visit(this, argu);
    }

    public void setParent(Node2 parent) {
        this.parent = parent;
    }

    public Node2 getParent() {
        return this.parent;
    }
}
