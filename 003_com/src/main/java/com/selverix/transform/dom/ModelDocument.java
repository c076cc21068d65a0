package com.selverix.transform.dom;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.util.XMLChar;
import org.w3c.dom.DOMException;

public class ModelDocument extends CoreDocumentImpl {

	/**
	 * Public and mutable. The class itself never reads or writes it.
	 */
	public List nodes = new ArrayList();

	/**
	 * Factory method.
	 */
	public OrderedElement createModelElement (String tagName, Integer ID) throws DOMException {
		// The name is checked only while the inherited errorChecking flag is on. A null name is
		// then rejected.
		if (errorChecking && !isValidXmlName(tagName)) {
			throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "DOM002 Illegal character");
		}
		return new OrderedElement(this, tagName, ID);
	} // createModelElement(String,Integer):OrderedElement

	/**
	 * Factory method for a namespaced model element.
	 */
	public OrderedElement createModelElementNS (String namespaceURI, String qualifiedName, Integer ID) throws DOMException {
		// Only the whole qualified name is checked; the namespace URI is not.
		if (errorChecking && !isValidXmlName(qualifiedName)) {
			throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "DOM002 Illegal character");
		}
		return new OrderedElement(this, namespaceURI, qualifiedName, ID);
	} // createModelElementNS(String,String,Integer):OrderedElement

	/**
	 * @param nodeName node name
	 * @param id node id
	 * @return functional element node
	 */
	public ElementNode createElementNode (String nodeName, Integer id) {
		return new ElementNode(this, nodeName, id);
	}

	/**
	 * This factory returns a FieldComment with empty data.
	 */
	public FieldComment createModelTextNode () {
		return new FieldComment(this, "");
	}

	public CDataNode createCDataNode () {
		return new CDataNode(this, "");
	}

	/**
	 * Return true if a string is a valid XML Name.
	 */
	public static final boolean isValidXmlName (String s) {
		// Null is handled here because it is not passed on to XMLChar.
		if (s == null) {
			return false;
		}
		return XMLChar.isValidName(s);
	} // isValidXmlName(String):boolean

} // class ModelDocument
