/*
 * Generic tree node holding a name, value, description, a map of named properties and an ordered
 * list of children, with a link to its parent. Adding a child does not set the child's parent, so
 * callers link both directions themselves. The parent link is what getSiblings, getContext and
 * getContextString walk.
 */
package com.selverix.transform.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonNode implements Node {

    private String m_name;
    private String m_value;
    private String m_desc;
    private Map m_map = new HashMap();
    private List m_childrenList = new ArrayList();
    
    private Node m_parent;
    

    public CommonNode() {
    }
    
    public CommonNode(String name, String value, String desc) {
        m_name  = name;
        m_value = value;
        m_desc  = desc;
    }

    public void setNodeName(String name) {
        m_name = name;
    }

    public void setNodeValue(String value) {
        m_value = value;
    }

    public String getNodeValue() {
        return m_value;
    }

    public String getNodeName() {
        return m_name;
    }

    /**
     * Returns the parent's live child list, which includes this node; a root node gives null.
     */
    public List getSiblings() {
    	if(m_parent==null) return null;
    	return m_parent.getChildren();
    }
    
    public void addChild(Node child) {
        m_childrenList.add(child);
    }

    public void addChild(int index, Node child) {
        m_childrenList.add(index, child);
    }

    public void setChild(int index, Node child) {
        m_childrenList.set(index, child);
    }
    
    public void setParent(Node parent) {
    	m_parent = parent;
    }
    
    public Node getParent() {
    	return m_parent;
    }

    public void removeChild(String name) {
        // Removes every child with the given name, a null name matching children whose name is
        // null; i-- makes the loop recheck the index the next child has shifted into.
        for (int i = 0; i < m_childrenList.size(); i++) {
            String childName = ((Node) m_childrenList.get(i)).getNodeName();
            if (name != null ? name.equals(childName) : childName == null) {
                m_childrenList.remove(i);
                i--;
            }
        }
    }

    public void setDesc(String desc) {
        m_desc = desc;
    }

    public String getDesc() {
        return m_desc;
    }

    public List getChildren() {
        return m_childrenList;
    }
    
    public void setProperty(String name, Object prop) {
        m_map.put(name, prop);
    }
    
    public Object getProperty(String name) {
        return m_map.get(name);
    }
    
    public List getContext() {
        List context = new ArrayList();
        Node parent = this;
        // Example: for root a, child b and grandchild c, calling this on c yields [a, b, c].
        while(parent!=null) {
            //the nodes added at position 0,so the topmost root
            //component appear as first entry
            context.add(0, parent.getNodeName());
            parent = parent.getParent();
        }
        return context;
    }
    
    public String getContextString() {
    	StringBuffer sb = new StringBuffer();
        List context = getContext();
        String id = null;
        for (int i = 0; i < context.size(); i++) {
        	sb.append("/");
            id = (String)context.get(i);
            // A null name adds only the slash, so a nameless root above b gives "//b".
            if(id!=null) sb.append(id);
        }
        return sb.toString();
    }
    
}
