package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds one choice node as value. accept passes only this node to the visitor and does not descend
 * into the value.
 */
public class ValueNode implements Node2 {
    private Node2 parent;
    public ChoiceNode value;

    public ValueNode(ChoiceNode value) {
        this.value = value;
        if (this.value != null) {
            this.value.setParent(this);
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
