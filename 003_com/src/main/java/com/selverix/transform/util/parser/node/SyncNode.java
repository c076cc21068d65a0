/*
 * Combines an optional clause, a choice value and an optional alternative into one tree node. The
 * constructor adopts each non-null child in that order, and the accept methods route visitors
 * here.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class SyncNode implements Node2 {
    private Node2 parent;
    public OptionalNode clause;
    public ChoiceNode value;
    public OptionalNode alternative;

    public SyncNode(OptionalNode clause, ChoiceNode value,
        OptionalNode alternative)
    {
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
        this.value = value;
        if (this.value != null) {
            this.value.setParent(this);
        }
        this.alternative = alternative;
        if (this.alternative != null) {
            this.alternative.setParent(this);
        }
    }

    public void accept(ElementVisitor v) {
        v.visit(this);
    }

    public Object accept(ArgVisitor v, Object argu) {
        return v.visit(this, argu);
    }

    /**
     * Called by the enclosing node when it adopts this one; until then getParent returns null.
     */
    public void setParent(Node2 parent) {
        this.parent = parent;
    }

    public Node2 getParent() {
        return this.parent;
    }
}
