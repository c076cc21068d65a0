/*
 * Pairs an optional clause with a token as a tree node. Both constructors adopt each non-null
 * child through setParent, and accept passes the node to the visitor overload for this type.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class GlobalClause implements Node2 {
    private Node2 parent;
    public OptionalNode clause;
    public Token token;

    /**
     * The clause is adopted before the token; a null argument leaves its field null and gets no
     * parent link.
     */
    public GlobalClause(OptionalNode clause, Token token) {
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
     * Builds the token from the fixed text "global", so only the clause comes from the caller.
     */
    public GlobalClause(OptionalNode clause) {
        this.clause = clause;
        if (this.clause != null) {
            this.clause.setParent(this);
        }
        this.token = new Token("global");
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
