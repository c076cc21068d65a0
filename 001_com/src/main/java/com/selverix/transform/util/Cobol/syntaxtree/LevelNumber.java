/*
 * Syntax-tree node for a level number, holding the single NodeToken the parser read, with its
 * image and source position.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class LevelNumber implements Node {
    private Node parent;
    public NodeToken nodeToken;

    /**
     * The token keeps its own lines and columns, so positions can be reported from here; a token
     * built with NodeToken(String) has -1 for each.
     */
    public LevelNumber(NodeToken nodeToken) {
        this.nodeToken = nodeToken;
        if (this.nodeToken != null) {
            this.nodeToken.setParent(this);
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
