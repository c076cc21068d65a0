/*
 * Declares a tree node with a name, value, description and keyed properties, linked to a parent
 * and to a list of children.
 */
package com.selverix.transform.util;

import java.util.List;

public interface  Node {
	
    public void setNodeName(String value);
	
    public void setNodeValue(String value);
	
	public String getNodeValue();
	
	public String getNodeName();
	
	public void addChild(Node value);

	/**
	 * Removal is keyed by a String, not by a Node reference.
	 */
	public void removeChild(String element);
	
	public void setDesc(String desc);

	public String getDesc();
	
	public List getChildren();

	public void setProperty(String key, Object obj);
	
	public Object getProperty(String key);

	public Node getParent();

	public void setParent(Node nd);
	public List getContext();
	
	public String getContextString();
}
