package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Pairs an optional clause with a choice body. Either may be null and is then stored without a
 * parent link.
 */
public class AssignmentNode implements Node2 {
    private Node2 parent;
    public OptionalNode clause;
    public ChoiceNode body;

    public AssignmentNode(OptionalNode clause, ChoiceNode body) {
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
        this.body = body;
        if (this.body != null) {
            this.body.setParent(this);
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
