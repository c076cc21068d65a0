package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Names a record with a term node and lists its clauses. A null clause list is allowed and leaves
 * nothing to re-parent.
 */
public class RecordNode implements Node2 {
    private Node2 parent;
    public TermNode name;
    public NodeList3 clauses;

    public RecordNode(TermNode name, NodeList3 clauses) {
        this.name = name;
        if (this.name != null) {
            this.name.setParent(this);
        }
        this.clauses = clauses;
        if (this.clauses != null) {
            this.clauses.setParent(this);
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
