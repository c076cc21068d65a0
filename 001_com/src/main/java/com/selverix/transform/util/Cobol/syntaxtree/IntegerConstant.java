/*
 * Tree node wrapping a single choice as its only child; the constructor makes this node the
 * choice's parent, and this node's own parent stays null until an owner calls setParent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Holds one choice node. As OccursNode bounds it is stored and re-parented like any other child.
 */
public class IntegerConstant implements Node {
    private Node parent;
    public NodeChoice nodeChoice;

    public IntegerConstant(NodeChoice nodeChoice) {
        this.nodeChoice = nodeChoice;
        if (this.nodeChoice != null) {
            this.nodeChoice.setParent(this);
        }
    }

    /**
     * Visits only this node; accepting nodeChoice instead forwards to the chosen child.
     */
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
