/*
 * Syntax-tree node for picture characters, wrapping the parser's NodeChoice and making itself that
 * choice's parent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class PictureChars implements Node {
    private Node parent;
    public NodeChoice nodeChoice;

    /**
     * A null choice is stored as is; a NodeChoice itself needs a non-null child, since its
     * constructor calls setParent on it.
     */
    public PictureChars(NodeChoice nodeChoice) {
        this.nodeChoice = nodeChoice;
        if (this.nodeChoice != null) {
            this.nodeChoice.setParent(this);
        }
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
