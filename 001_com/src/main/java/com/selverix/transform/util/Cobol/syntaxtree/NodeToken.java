package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Leaf node with its text, source span and kind. Specials are extra tokens attached to it, and
 * getFullImage prints them before it.
 */
public class NodeToken implements Node {
    private Node parent;
    public String image;
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;
    public int kind;
    public Vector specials;

    public NodeToken(String image) {
        // Positions and kind all become -1, so a token made this way carries no source location.
        this(image, -1, -1, -1, -1, -1);
    }

    public NodeToken(String image, int beginLine, int beginColumn,
        int endLine, int endColumn, int kind)
    {
        this.image = image;
        // Specials stays null until the first addSpecial. Every reader below treats null as zero
        // specials.
        this.specials = null;
        this.beginLine = beginLine;
        this.beginColumn = beginColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.kind = kind;
    }

    /** 
     * Get a special token.
     * @param index The index of the special token to return
     * @throws NoSuchElementException Thrown if no specials exist in this
     *         token.
     */
    public NodeToken getSpecial(int index) {
        if (this.specials == null) {
            throw new NoSuchElementException("No specials in token");
        }
        // An index outside 0 to specialCount()-1 throws ArrayIndexOutOfBoundsException from the
        // Vector.
        return (NodeToken)this.specials.elementAt(index);
    }

    /**
     * Check the number of special tokens.
     */
    public int specialCount() {
        return this.specials == null ? 0 : this.specials.size();
    }

    /**
     * Add a special token.
     */
    public void addSpecial(NodeToken s) {
        if (this.specials == null) {
            this.specials = new Vector();
        }
        this.specials.addElement(s);
        // Each special gets this token as its parent.
        s.setParent((Node)this);
    }

    /** Trim the specials Vector to only use the memory it needs. */
    public void trimSpecials() {
        if (this.specials == null) return;
        this.specials.trimToSize();
    }

    /** Output the String image. */
    public String toString() {
        return this.image;
    }

    /**
     * Get the full image for this token.  This includes specials.
     */
    public String getFullImage() {
        if (this.specials == null) {
            return image;
        }
        StringBuffer buf = new StringBuffer();
        Enumeration e = this.specials.elements();
        while (e.hasMoreElements()) {
            buf.append(e.nextElement().toString());
        }
        buf.append(image);
        return buf.toString();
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
