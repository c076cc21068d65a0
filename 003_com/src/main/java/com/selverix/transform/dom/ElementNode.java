package com.selverix.transform.dom;

import com.selverix.transform.LicenseException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ParentNode;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Element node whose value is taken from an assigned field.
 */
public class ElementNode extends ParentNode {

	/**
	 * This id is separate from the Xerces node state and is carried across cloneNode.
	 */
	private Integer id;
	protected String nodeName;

	private ValueField field;

	/**
	 * @param ownerDoc document
	 * @param name node name
	 * @param id node id
	 */
	public ElementNode (CoreDocumentImpl ownerDoc, String name, Integer id) {
		super(ownerDoc);
		nodeName = name;
		this.id = id;
	}

	/**
	 * @param id node id
	 */
	public void setId (Integer id) {
		this.id = id;
	}

	/**
	 * @return node id
	 */
	public Integer getId () {
		return id;
	}

	public void setField (ValueField field) {
		this.field = field;
	}

	public final ValueField getField () {
		return field;
	}

	/**
	 * get node name
	 * @return node name
	 */
	public String getNodeName () {
		return nodeName;
	}

	/**
	 * get the type of this node
	 * @return node type, always ELEMENT_NODE
	 */
	public short getNodeType () {
		return ELEMENT_NODE;
	}

	/**
	 * get node value
	 * @return node value
	 */
	public String getNodeValue () throws WrappedDOMException {
		// The value is read from the field on every call and never stored. With no field this
		// returns null, whatever text the node holds.
		if (field != null) {
			try {
				return field.getValue();
			} catch (LicenseException te) {
				// The DOM getNodeValue signature allows no checked exception, so the
				// LicenseException is wrapped with SYNTAX_ERR.
				throw new WrappedDOMException(DOMException.SYNTAX_ERR, te);
			}
		} else {
			return null;
		}
	}

	/**
	 * clone this node
	 * @param deep deep clone or not
	 * @return cloned node
	 */
	public Node cloneNode (boolean deep) {
		// The id is set on the clone explicitly. The instanceof check covers super returning
		// another node type.
		Node retNode = super.cloneNode(deep);
		if (retNode instanceof ElementNode) {
			((ElementNode)retNode).setId(id);
		}
		return retNode;
	}

}
