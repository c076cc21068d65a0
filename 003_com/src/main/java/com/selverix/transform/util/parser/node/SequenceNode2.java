/*
 * Joins a choice node, primary, with an optional node, secondary, into one tree node. The node
 * adopts both on construction and dispatches to the visitor overloads written for it.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class SequenceNode2 implements Node2 {
    private Node2 parent;
    public ChoiceNode primary;
    public OptionalNode secondary;

    public SequenceNode2(ChoiceNode primary, OptionalNode secondary) {
        this.primary = primary;
        if (this.primary != null) {
            this.primary.setParent(this);
        }
        this.secondary = secondary;
        if (this.secondary != null) {
            this.secondary.setParent(this);
        }
    }

    public void accept(ElementVisitor v) {
        v.visit(this);
    }

    /**
     * argu goes to the visitor unchanged, and the visitor's return value comes back as it is.
     */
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
