/*
 * Syntax-tree node wrapping a single NodeChoice, with a parent link and the two visitor entry
 * points.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Holds one choice expression and becomes its parent. A null expression leaves no link to set.
 */
public class QualifiedDataName implements Node {
    private Node parent;
    public NodeChoice nodeChoice;

    public QualifiedDataName(NodeChoice nodeChoice) {
        this.nodeChoice = nodeChoice;
        if (this.nodeChoice != null) {
            this.nodeChoice.setParent(this);
        }
    }

    /**
     * Passes only this node to the visitor. Descending into nodeChoice is up to the visitor.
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

    /**
     * Null until the containing node calls setParent.
     */
    public Node getParent() {
        return this.parent;
    }
}
