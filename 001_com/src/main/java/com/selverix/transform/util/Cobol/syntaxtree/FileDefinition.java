/*
 * Syntax-tree node for an FD entry: the fd keyword, the file name, the recording and mode
 * keywords, a NodeListOptional of further items, and a final token. Each constructor stores the
 * six children and makes this node the parent of every non-null one, so getParent leads from any
 * child back here. The first constructor takes every token from the parser; the second builds the
 * three keyword tokens itself and takes the rest from the caller.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class FileDefinition implements Node {
    private Node parent;
    public NodeToken nodeToken;
    public FileName fileName;
    public NodeToken nodeToken1;
    public NodeToken nodeToken2;
    public NodeListOptional nodeListOptional;
    public NodeToken nodeToken3;

    /**
     * Any argument may be null; a null child is stored as null and gets no parent link.
     */
    public FileDefinition(NodeToken nodeToken,
        FileName fileName,
        NodeToken nodeToken1,
        NodeToken nodeToken2,
        NodeListOptional nodeListOptional,
        NodeToken nodeToken3)
    {
        this.nodeToken = nodeToken;
        if (this.nodeToken != null) {
            this.nodeToken.setParent(this);
        }
        this.fileName = fileName;
        if (this.fileName != null) {
            this.fileName.setParent(this);
        }
        this.nodeToken1 = nodeToken1;
        if (this.nodeToken1 != null) {
            this.nodeToken1.setParent(this);
        }
        this.nodeToken2 = nodeToken2;
        if (this.nodeToken2 != null) {
            this.nodeToken2.setParent(this);
        }
        this.nodeListOptional = nodeListOptional;
        if (this.nodeListOptional != null) {
            this.nodeListOptional.setParent(this);
        }
        this.nodeToken3 = nodeToken3;
        if (this.nodeToken3 != null) {
            this.nodeToken3.setParent(this);
        }
    }

    /**
     * The keyword tokens "fd", "recording" and "mode" are made with NodeToken(String), so their
     * begin and end lines and columns and their kind are all -1; only fileName, the optional list
     * and the last token carry what the caller passed.
     */
    public FileDefinition(FileName fileName,
        NodeListOptional nodeListOptional, NodeToken nodeToken3)
    {
        this.nodeToken = new NodeToken("fd");
        if (this.nodeToken != null) {
            this.nodeToken.setParent(this);
        }
        this.fileName = fileName;
        if (this.fileName != null) {
            this.fileName.setParent(this);
        }
        this.nodeToken1 = new NodeToken("recording");
        if (this.nodeToken1 != null) {
            this.nodeToken1.setParent(this);
        }
        this.nodeToken2 = new NodeToken("mode");
        if (this.nodeToken2 != null) {
            this.nodeToken2.setParent(this);
        }
        this.nodeListOptional = nodeListOptional;
        if (this.nodeListOptional != null) {
            this.nodeListOptional.setParent(this);
        }
        this.nodeToken3 = nodeToken3;
        if (this.nodeToken3 != null) {
            this.nodeToken3.setParent(this);
        }
    }

    /**
     * Double dispatch: the visit overload for FileDefinition runs, and it is up to the visitor
     * whether and in which order it visits the six children.
     */
    public void accept(Visitor v) {
        v.visit(this);
    }

    public Object accept(ObjectVisitor v, Object argu) {
        return v.visit(this, argu);
    }

    /**
     * Set by the owner that takes this node as a child, as NodeListOptional.addNode does; a later
     * call replaces the link.
     */
    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Node getParent() {
        return this.parent;
    }
}
