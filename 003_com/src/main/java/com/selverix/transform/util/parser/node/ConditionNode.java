package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds one choice expression and becomes its parent. A null expression leaves no link to set.
 */
public class ConditionNode implements Node2 {
    private Node2 parent;
    public ChoiceNode expression;

    public ConditionNode(ChoiceNode expression) {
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

    public void setParent(Node2 parent) {
        this.parent = parent;
    }

    public Node2 getParent() {
        return this.parent;
    }
}
