package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds a keyword token, a condition node as name and an optional target. Each non-null part gets
 * this node as parent.
 */
public class RenamesNode implements Node2 {
    private Node2 parent;
    public Token token;
    public ConditionNode name;
    public OptionalNode target;

    public RenamesNode(Token token, ConditionNode name, OptionalNode target) {
        this.token = token;
        if (this.token != null) {
            this.token.setParent(this);
        }
        this.name = name;
        if (this.name != null) {
            this.name.setParent(this);
        }
        this.target = target;
        if (this.target != null) {
            this.target.setParent(this);
        }
    }

    public RenamesNode(ConditionNode name, OptionalNode target) {
        // Creates the token "renames" itself with positions and kind at -1. Name and target are
        // handled as in the full constructor.
        this.token = new Token("renames");
        if (this.token != null) {
            this.token.setParent(this);
        }
        this.name = name;
        if (this.name != null) {
            this.name.setParent(this);
        }
        this.target = target;
        if (this.target != null) {
            this.target.setParent(this);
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
