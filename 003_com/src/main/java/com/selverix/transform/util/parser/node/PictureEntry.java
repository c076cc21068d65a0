/*
 * Ties a choice for the picture, an optional usage and a four-part value clause into one tree
 * node, setting itself as the parent of each non-null child. Visitors receive the node through the
 * accept overloads.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class PictureEntry implements Node2 {
    private Node2 parent;
    public ChoiceNode picture;
    public OptionalNode usage;
    public QuadNode valueClause;

    /**
     * Null children are stored as null and skipped when re-parenting.
     */
    public PictureEntry(ChoiceNode picture, OptionalNode usage, QuadNode valueClause) {
        this.picture = picture;
        if (this.picture != null) {
            this.picture.setParent(this);
        }
        this.usage = usage;
        if (this.usage != null) {
            this.usage.setParent(this);
        }
        this.valueClause = valueClause;
        if (this.valueClause != null) {
            this.valueClause.setParent(this);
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
