package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds a single token and becomes its parent. With a null token the node has no child.
 */
public class IdentifierNode implements Node2 {
    private Node2 parent;
    public Token token;

    public IdentifierNode(Token token) {
        this.token = token;
        if (this.token != null) {
            this.token.setParent(this);
        }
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
