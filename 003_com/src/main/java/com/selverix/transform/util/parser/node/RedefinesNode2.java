/*
 * Holds an optional clause followed by a choice value as one tree node, making itself the parent
 * of each non-null child. The accept pair dispatches to the visitor's overload for this type.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class RedefinesNode2 implements Node2 {
    private Node2 parent;
    public OptionalNode clause;
    public ChoiceNode value;

    /**
     * A null argument leaves its field null, with no parent link made.
     */
    public RedefinesNode2(OptionalNode clause, ChoiceNode value) {
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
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
