/*
 * Abstract base for DOM nodes built directly on the org.w3c.dom interfaces. It keeps id, name,
 * value, parent and a list of children, and serves as its own NodeList over that list. Every
 * instance reports itself as an element node in no namespace, with no prefix and no attributes,
 * and its local name equals its node name. Navigation to siblings and to the first or last child,
 * tree mutation and cloning are left to subclasses. Those must keep the children list in step,
 * because hasChildNodes, item and getLength read it directly.
 */
package com.selverix.transform.tree;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class W3CNodeAdapter implements Node, NodeList {
    
    protected Document doc;
    
    protected Integer id;
    
    protected String name;
    
    protected String value;
    
    protected Node parent;
    
    protected List children;
    
    /**
     * The node starts with an empty child list and no parent; only id, name and owner document
     * come from the arguments.
     */
    protected W3CNodeAdapter(Integer nodeID, String nodeName, Document doc) {
        
        children = new ArrayList();
        
        parent = null;
        
        value = null;
        
        this.doc = null;
        
        id = null;
        
        name = null;
        
        id = nodeID;
        name = nodeName;
        this.doc = doc;
        
    }
    
    public Integer getNodeID() {
        return id;
    }
    
    public String getNodeName() {
        return name;
    }
    
    public String getNodeValue() {
        return value;
    }
    
    public void setNodeValue(String nodeValue) {
        value = nodeValue;
    }
    
    public short getNodeType() {
        return ELEMENT_NODE;
    }
    
    public Node getParentNode() {
        return parent;
    }
    
    /**
     * Returns this node itself, so the list seen by callers changes whenever children changes.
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
        return doc;
    }
    
    public abstract Node insertBefore(Node newChild, Node refChild) 
        throws DOMException;
    
    public abstract Node replaceChild(Node newChild, Node oldChild) 
        throws DOMException;
        
    public abstract Node removeChild(Node oldChild) 
        throws DOMException;
    
    public abstract Node appendChild(Node newChild) 
        throws DOMException;
    
    public boolean hasChildNodes() {
        return (children.size() > 0);
    }
    
    public abstract Node cloneNode(boolean deep);
    
    public void normalize() {}
    
    public boolean isSupported(String feature, String version) {
        return false;
    }
    
    /*
     * The following methods are supposed to be responsible 
     * for namespace awareness. We will assume all Nodes 
     * are in default namespace by now
     */
    
    public String getNamespaceURI() {
        return null;
    }
    
    public String getPrefix() {
        return null;
    }
    
    public void setPrefix(String prefix) {}
    
    public String getLocalName() {
        return name;
    }
    
    public boolean hasAttributes() {
        return false;
    }
    
    /**
     * Methods to handle children etc.
     */
    
    public Node item(int index) {
        
        // An index at or past the end gives null; a negative index reaches List.get and throws
        // IndexOutOfBoundsException.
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
