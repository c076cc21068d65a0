/*
 * Groups one record node with a node list of items, adopting both as children so either can reach
 * this group through getParent.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class RecordGroupNode implements Node2 {
    private Node2 parent;
    public RecordNode record;
    public NodeList3 items;

    /**
     * Only the list object itself is re-parented here; its elements are not touched.
     */
    public RecordGroupNode(RecordNode record, NodeList3 items) {
        this.record = record;
        if (this.record != null) {
            this.record.setParent(this);
        }
        this.items = items;
        if (this.items != null) {
            this.items.setParent(this);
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
