/*
 * Groups the parts of one clause into a tree node: a leading token, an optional number, bounds
 * given as an item, optional key and indexed parts, an index list and a trailing optional clause.
 * Both constructors store each child and make this node its parent, so later code can climb from
 * any child back here. The accept methods route the node to visitors.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class OccursNode implements Node2 {
    private Node2 parent;
    public Token token;
    public OptionalNode number;
    public NodeList3 indexes;
    public ItemNode bounds;
    public OptionalNode key;
    public OptionalNode indexed;
    public OptionalNode clause;

    /**
     * Arguments come in a different order from the field declarations: indexes is the sixth
     * parameter, after indexed, and children are adopted in argument order. A null child is stored
     * but not re-parented.
     */
    public OccursNode(Token token,
        OptionalNode number,
        ItemNode bounds,
        OptionalNode key,
        OptionalNode indexed,
        NodeList3 indexes,
        OptionalNode clause)
    {
        this.token = token;
        if (this.token != null) {
            this.token.setParent(this);
        }
        this.number = number;
        if (this.number != null) {
            this.number.setParent(this);
        }
        this.bounds = bounds;
        if (this.bounds != null) {
            this.bounds.setParent(this);
        }
        this.key = key;
        if (this.key != null) {
            this.key.setParent(this);
        }
        this.indexed = indexed;
        if (this.indexed != null) {
            this.indexed.setParent(this);
        }
        this.indexes = indexes;
        if (this.indexes != null) {
            this.indexes.setParent(this);
        }
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
    }

    /**
     * Wires the children the same way as the full constructor, with the token built from the fixed
     * text "occurs".
     */
    public OccursNode(OptionalNode number,
        ItemNode bounds,
        OptionalNode key,
        OptionalNode indexed,
        NodeList3 indexes,
        OptionalNode clause)
    {
        this.token = new Token("occurs");
        if (this.token != null) {
            this.token.setParent(this);
        }
        this.number = number;
        if (this.number != null) {
            this.number.setParent(this);
        }
        this.bounds = bounds;
        if (this.bounds != null) {
            this.bounds.setParent(this);
        }
        this.key = key;
        if (this.key != null) {
            this.key.setParent(this);
        }
        this.indexed = indexed;
        if (this.indexed != null) {
            this.indexed.setParent(this);
        }
        this.indexes = indexes;
        if (this.indexes != null) {
            this.indexes.setParent(this);
        }
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
    }

    public void accept(ElementVisitor v) {
        v.visit(this);
    }

    /**
     * Passes argu to the visitor and returns its result, so a visitor can carry state down the
     * tree and values back up.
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
