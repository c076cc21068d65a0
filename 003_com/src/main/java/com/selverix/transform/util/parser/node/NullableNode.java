package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds one choice node as item. accept passes only this node to the visitor, so reaching the item
 * is up to the visitor.
 */
public class NullableNode implements Node2 {
    private Node2 parent;
    public ChoiceNode item;

    public NullableNode(ChoiceNode item) {
        this.item = item;
        if (this.item != null) {
            this.item.setParent(this);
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
