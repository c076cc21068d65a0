package com.selverix.transform.tree;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.util.XMLChar;
import org.w3c.dom.DOMException;

/**
 * Xerces document whose factory methods build this package's element, comment and CDATA classes.
 * declaredNS starts empty.
 */
public class W3CDocument extends CoreDocumentImpl {
    
    public List declaredNS;
    
    public W3CDocument() {
        super();
        declaredNS = new ArrayList();
    }
    
    /*
     * The element factory methods return the 
     * implementation of the Element Adapter class.
     */

     /**
     * Creates a new element with the given tag name and ID.
     * 
     * @throws DOMException With the following code: 
     * <ul>
     *   <li>INVALID_CHARACTER_ERR: Raised if the specified 
     *       <code>tagName</code> contains an illegal character.
     * </ul>
     */
    public W3CElement createElement(String tagName,  Integer ID) 
            throws DOMException {
        // The name check runs only when the inherited errorChecking flag is set. With it off, any
        // tag name is accepted.
        if (errorChecking && !isNameValid(tagName)) {
            throw new DOMException(DOMException.INVALID_CHARACTER_ERR,
                                   "DOM002 Illegal character"); 
        }
        return new W3CElement(this, tagName, ID);
    }
    
    /**
     * Creates an element of the given qualified name and namespace URI.
     * 
     * @throws DOMException With the following code: 
     * <ul>
     *   <li>INVALID_CHARACTER_ERR: Raised if the specified 
     *       <code>qualifiedName</code> contains an illegal character.
     *   <li>NAMESPACE_ERR: Raised if the <code>qualifiedName</code> is a
     *       malformed qualified name, if the <code>qualifiedName</code> has
     *       a prefix and the <code>namespaceURI</code> is <code>null</code>,
     *       if the <code>qualifiedName</code> does not have a prefix but the 
     *       <code>uri</code> is not an empty string<code> ""</code>, or if the
     *       <code>qualifiedName</code> has a prefix that is
     *       "xml" and the <code>namespaceURI</code> is different from "
     *       http://www.w3.org/XML/1998/namespace"<br>
     * </ul>
     */
    public W3CElement createElementNS(String namespaceURI, String qualifiedName, Integer ID)
        throws DOMException {
        // Only the characters of the qualified name are checked here, and only when errorChecking
        // is set.
        if (errorChecking && !isNameValid(qualifiedName)) {
            throw new DOMException(DOMException.INVALID_CHARACTER_ERR,
                                   "DOM002 Illegal character"); 
        }
        return new W3CElement(this, namespaceURI, qualifiedName, ID);
    }
    
    public EDIElement createEDIElement(String nodeName, Integer id) {
        return new EDIElement(this, nodeName, id);
    }
    
    public MagicComment createComment() {
    	// New comment and CDATA nodes start with empty text.
        return new MagicComment(this, "");
    }
    
    public MagicCdata createCdata() {
    	 return new MagicCdata(this, "");
    }
    
    /**
     * A null name counts as invalid instead of causing an exception. Otherwise the XML name rules
     * in Xerces' XMLChar decide.
     */
    public static final boolean isNameValid(String s) {
        
        if (s == null) {
            return false;
        }
        return XMLChar.isValidName(s);
    }
    
}
