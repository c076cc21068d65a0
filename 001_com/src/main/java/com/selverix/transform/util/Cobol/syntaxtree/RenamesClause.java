/*
 * Syntax-tree node for a RENAMES clause: the renames keyword token, a qualified data name and an
 * optional trailing part in a NodeOptional. Both constructors make this node the parent of each
 * non-null child; the second creates the keyword token itself instead of taking it from the
 * parser.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class RenamesClause implements Node {
    private Node parent;
    public NodeToken nodeToken;
    public QualifiedDataName qualifiedDataName;
    /**
     * Check present() before use; its node is null when the optional part was absent.
     */
    public NodeOptional nodeOptional;

    /**
     * Used when the parser supplies the keyword token together with its source position and kind.
     */
    public RenamesClause(NodeToken nodeToken, QualifiedDataName qualifiedDataName, NodeOptional nodeOptional) {
        this.nodeToken = nodeToken;
        if (this.nodeToken != null) {
            this.nodeToken.setParent(this);
        }
        this.qualifiedDataName = qualifiedDataName;
        if (this.qualifiedDataName != null) {
            this.qualifiedDataName.setParent(this);
        }
        this.nodeOptional = nodeOptional;
        if (this.nodeOptional != null) {
            this.nodeOptional.setParent(this);
        }
    }

    /**
     * The keyword built here has image "renames" and -1 for lines, columns and kind, so no source
     * position can be reported from it.
     */
    public RenamesClause(QualifiedDataName qualifiedDataName, NodeOptional nodeOptional) {
        this.nodeToken = new NodeToken("renames");
        if (this.nodeToken != null) {
            this.nodeToken.setParent(this);
        }
        this.qualifiedDataName = qualifiedDataName;
        if (this.qualifiedDataName != null) {
            this.qualifiedDataName.setParent(this);
        }
        this.nodeOptional = nodeOptional;
        if (this.nodeOptional != null) {
            this.nodeOptional.setParent(this);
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
