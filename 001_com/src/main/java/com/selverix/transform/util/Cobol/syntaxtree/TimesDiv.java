/*
 * Syntax tree node for a Power followed by an optional node list. The constructor makes this node
 * the parent of each non-null child. Both accept methods call the visitor's TimesDiv overload, and
 * the object form passes argu through and returns its result.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class TimesDiv implements Node {
    private Node parent;
    public Power power;
    public NodeListOptional nodeListOptional;

    public TimesDiv(Power power, NodeListOptional nodeListOptional) {
        this.power = power;
        // Null children are stored without a parent link.
        if (this.power != null) {
            this.power.setParent(this);
        }
        this.nodeListOptional = nodeListOptional;
        if (this.nodeListOptional != null) {
            this.nodeListOptional.setParent(this);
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
