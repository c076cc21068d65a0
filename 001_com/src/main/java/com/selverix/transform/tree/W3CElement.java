/*
 * Xerces namespace-aware DOM element that carries an Integer ID and an int tree level alongside
 * the standard element state. The constructors take the ID, cloneNode passes it on to the copy,
 * and compareTo orders elements by level.
 */
package com.selverix.transform.tree;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class W3CElement extends ElementNSImpl implements Comparable {

    private Integer ID;
    private int level;
    
    protected W3CElement(CoreDocumentImpl ownerDoc,
                       String name,
                       Integer ID) {
    
        super(ownerDoc, name);
        this.ID = ID;
        
    }

    /** Creates a qualified Element having the given
      namespaceURI and qualifiedName. */
    protected W3CElement(CoreDocumentImpl ownerDoc,
                       String namespaceURI, 
                       String qualifiedName,
                       Integer ID)
        throws DOMException {
        super(ownerDoc, namespaceURI, qualifiedName);
        this.ID = ID;
    }
    
    public void setID(Integer ID) {
        this.ID = ID;
    }
    
    public Integer getID() {
        return this.ID;
    }
    
    public Node cloneNode(boolean deep) {
        
        Node retNode = super.cloneNode(deep);
        // The override sets the ID on the clone only when the result is a W3CElement; level is not
        // set here.
        if(retNode instanceof W3CElement) {
            ((W3CElement)retNode).setID(this.ID);
        }
        return retNode;
    }

    public void setLevel(int i) {
        level = i;
    }
    
    public int getLevel() {
        return level;
    }
    
    /**
     * We can compare an elements position 
     * within a list based on its level 
     * in the tree
     */
    public int compareTo(Object o) {
        // Example: level 2 against level 5 gives -3, so ascending sorts put shallower elements
        // first; any other object compares as equal.
        if(o instanceof W3CElement) {
            return level - ((W3CElement)o).getLevel();
        }
        return 0;
    }
    
}
