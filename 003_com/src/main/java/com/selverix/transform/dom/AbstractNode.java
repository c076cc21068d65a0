/*
 * Abstract DOM node that also acts as its own child list, so getChildNodes, item, getLength and
 * hasChildNodes all read the single children list. Subclasses supply sibling navigation, child
 * insertion, removal, replacement and cloning. The base reports no attributes, namespace or
 * prefix, and normalize and setPrefix do nothing.
 */
package com.selverix.transform.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractNode implements Node, NodeList {
	
	protected Document ownerDocument = null;
	
	protected Integer nodeId = null;
	
	protected String nodeName = null;
	
	protected String nodeValue = null;
	
	protected Node parentNode = null;
	
	protected List children = new ArrayList();
	
	protected AbstractNode(Integer nodeID, String nodeName, Document ownerDocument) {
		this.nodeId = nodeID;
		this.nodeName = nodeName;
		this.ownerDocument = ownerDocument;
	}
	
	public Integer getNodeId() {
		return nodeId;
	}
	
	public String getNodeName() {
		return nodeName;
	}

	public String getNodeValue() {
		return nodeValue;
	}

	public void setNodeValue(String nodeValue) {
		this.nodeValue = nodeValue;
	}

	/**
	 * Every subclass reports itself as an element unless it overrides this.
	 */
	public short getNodeType() {
		return Node.ELEMENT_NODE;
	}
	
	public Node getParentNode() {
		return parentNode;
	}

	/**
	 * Returning this means callers see later changes to children straight away.
	 */
	public NodeList getChildNodes() {
		return this;
	}

	public abstract Node getFirstChild();
	
	public abstract Node getLastChild();
	
	public abstract Node getPreviousSibling();
	
	public abstract Node getNextSibling();
	
	public NamedNodeMap getAttributes() {
		return null;
	}
	
	public Document getOwnerDocument() {
		return ownerDocument;
	}
	
	public abstract Node insertBefore(Node newChild, Node refChild) throws DOMException;

	public abstract Node replaceChild(Node newChild, Node oldChild) throws DOMException;

	public abstract Node removeChild(Node oldChild) throws DOMException;

	public abstract Node appendChild(Node newChild) throws DOMException;
	
	public boolean hasChildNodes() {
		return children.size() > 0;
	}
	
	public abstract Node cloneNode(boolean deep);
	
	public void normalize() { }

	public boolean isSupported(String feature, String version) {
		return false;
	}

	public String getNamespaceURI() {
		return null;
	}

	public String getPrefix() {
		return null;
	}

	public void setPrefix(String prefix) { }

	/**
	 * With no prefix kept, the local name is the full node name.
	 */
	public String getLocalName() {
		return nodeName;
	}

	public boolean hasAttributes() {
		return false;
	}

	/**
	 * An index at or past the end yields null instead of throwing; with two children, item(2)
	 * returns null.
	 */
	public Node item(int index) {
		if(children.size() > index) {
			return (Node)children.get(index);
		} else {
			return null;
		}
	}

	public int getLength() {
		return children.size();
	}

}
