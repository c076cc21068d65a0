/*
 * Syntax-tree node for an index name, wrapping one CobolWord and registering itself as that word's
 * parent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class IndexName implements Node {
    private Node parent;
    public CobolWord cobolWord;

    /**
     * Accepts null, in which case cobolWord stays null and no parent is set.
     */
    public IndexName(CobolWord cobolWord) {
        this.cobolWord = cobolWord;
        if (this.cobolWord != null) {
            this.cobolWord.setParent(this);
        }
    }

    /**
     * Visitors get this node itself; any descent into cobolWord is left to them.
     */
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
