/*
 * Wraps one choice expression as a tree node, makes itself its parent, and hands itself to the
 * visitor overload for this type.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ExpressionNode implements Node2 {
    private Node2 parent;
    public ChoiceNode expression;

    public ExpressionNode(ChoiceNode expression) {
        this.expression = expression;
        if (this.expression != null) {
            this.expression.setParent(this);
        }
    }

    public void accept(ElementVisitor v) {
        v.visit(this);
    }

    public Object accept(ArgVisitor v, Object argu) {
        return v.visit(this, argu);
    }

    /**
     * Nothing in this class sets the parent; the enclosing node assigns it when it adopts this
     * one.
     */
    public void setParent(Node2 parent) {
        this.parent = parent;
    }

    public Node2 getParent() {
        return this.parent;
    }
}
