package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds one choice node and overwrites its parent. A node placed under two owners points only at
 * the last one.
 */
public class StatementNode implements Node2 {
    private Node2 parent;
    public ChoiceNode statement;

    public StatementNode(ChoiceNode statement) {
        this.statement = statement;
        if (this.statement != null) {
            this.statement.setParent(this);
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
