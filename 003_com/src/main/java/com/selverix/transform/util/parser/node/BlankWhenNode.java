/*
 * Holds a syntax-tree node made of a token, an optional clause and a choice expression. Each
 * non-null child gets this node as its parent, so code can walk from a child back up the tree.
 * Visitors reach the node through the two accept methods.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class BlankWhenNode implements Node2 {
    private Node2 parent;
    public Token token;
    public OptionalNode clause;
    public ChoiceNode expression;

    /**
     * Children may be null; a null child is stored as null and not re-parented, so visitors must
     * allow for null fields.
     */
    public BlankWhenNode(Token token, OptionalNode clause, ChoiceNode expression) {
        this.token = token;
        if (this.token != null) {
            this.token.setParent(this);
        }
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
        this.expression = expression;
        if (this.expression != null) {
            this.expression.setParent(this);
        }
    }

    /**
     * Builds the token itself from the fixed text "blank", so callers pass only the clause and
     * expression.
     */
    public BlankWhenNode(OptionalNode clause, ChoiceNode expression) {
        this.token = new Token("blank");
        if (this.token != null) {
            this.token.setParent(this);
        }
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
        this.expression = expression;
        if (this.expression != null) {
            this.expression.setParent(this);
        }
    }

    public void accept(ElementVisitor v) {
        v.visit(this);
    }

    /**
     * Passes argu to the visitor and returns the visitor's result unchanged.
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
