package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered, growable child list. Because it is a Node itself, it sits between its owner and the
 * elements, and the elements see the list as their parent.
 */
public class NodeListOptional implements NodeListInterface {
    private Node parent;
    public Vector nodes;
    public NodeListOptional() {
        this.nodes = new Vector();
    }

    public NodeListOptional(Node firstNode) {
        this.nodes = new Vector();
        this.addNode(firstNode);
    }

    public void addNode(Node child) {
        // The child must not be null. It is stored first, so a null stays in the list and then
        // setParent throws NullPointerException.
        this.nodes.addElement(child);
        child.setParent(this);
    }

    public Enumeration elements() {
        return this.nodes.elements();
    }

    /**
     * An index outside 0 to childCount()-1 throws ArrayIndexOutOfBoundsException from the Vector.
     */
    public Node elementAt(int index) {
        return (Node)this.nodes.elementAt(index);
    }

    public int size() {
        return this.nodes.size();
    }

    public boolean present() {
        return this.nodes.size() != 0;
    }

    public void accept(Visitor v) {
        v.visit(this);
    }

    public Object accept(ObjectVisitor v, Object argu) {
        return v.visit(this, argu);
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Node getParent() {
        return this.parent;
    }
}
