package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds one unit node. accept visits only this node, so the condition is reached only if the
 * visitor descends into it.
 */
public class ConditionWrapper implements Node2 {
    private Node2 parent;
    public UnitNode condition;

    public ConditionWrapper(UnitNode condition) {
        this.condition = condition;
        if (this.condition != null) {
            this.condition.setParent(this);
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
