/*
 * Syntax-tree node for a literal: an optional leading part in a NodeOptional and the literal
 * itself in a NodeChoice, both linked back to this node as parent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class Literal implements Node {
    private Node parent;
    /**
     * Test present() before reading nodeOptional.node, which is null when the leading part is
     * absent.
     */
    public NodeOptional nodeOptional;
    public NodeChoice nodeChoice;

    public Literal(NodeOptional nodeOptional, NodeChoice nodeChoice) {
        this.nodeOptional = nodeOptional;
        if (this.nodeOptional != null) {
            this.nodeOptional.setParent(this);
        }
        // Linked after nodeOptional; either argument may be null and is then stored without a
        // parent link.
        this.nodeChoice = nodeChoice;
        if (this.nodeChoice != null) {
            this.nodeChoice.setParent(this);
        }
    }

    public void accept(Visitor v) {
        v.visit(this);
    }

    public Object accept(ObjectVisitor v, Object argu) {
        return v.visit(this, argu);
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Node getParent() {
        return this.parent;
    }
}
