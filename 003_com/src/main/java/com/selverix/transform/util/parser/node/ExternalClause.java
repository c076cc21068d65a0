/*
 * Pairs an optional clause with a token as a tree node. Both constructors adopt both children by
 * calling setParent on them, and accept hands the node to the matching visitor overload.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ExternalClause implements Node2 {
    private Node2 parent;
    public Token token;
    public OptionalNode clause;

    /**
     * The clause comes first in the arguments and is adopted before the token; a null in either is
     * kept as null without a parent link.
     */
    public ExternalClause(OptionalNode clause, Token token) {
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
        this.token = token;
        if (this.token != null) {
            this.token.setParent(this);
        }
    }

    /**
     * Creates a new Token with the fixed text "external" instead of taking one from the caller.
     */
    public ExternalClause(OptionalNode clause) {
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
        this.token = new Token("external");
        if (this.token != null) {
            this.token.setParent(this);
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
