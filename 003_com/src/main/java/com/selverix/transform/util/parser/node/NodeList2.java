package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class NodeList2 implements NodeCollection
{
	private Node2 parent;
	public java.util.Vector nodes;

	public NodeList2()
	{
		nodes = new java.util.Vector<Node2>();
	}

	public NodeList2(Node2 n)
	{
		nodes = new java.util.Vector<Node2>();
		addChild(n);
	}

	/**
	 * n must not be null; its parent becomes this list, not the node that owns the list.
	 */
	public void addChild(Node2 n)
	{
		nodes.addElement(n);
		n.setParent(this);
	}

	public java.util.Enumeration children() { return nodes.elements(); }

	/**
	 * Throws ArrayIndexOutOfBoundsException for i outside 0 to childCount() - 1.
	 */
	public Node2 getChild(int i) { return (Node2)nodes.elementAt(i); }
	public int childCount() { return nodes.size(); }

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
