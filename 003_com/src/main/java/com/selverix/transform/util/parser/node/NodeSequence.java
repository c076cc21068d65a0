package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class NodeSequence implements NodeCollection
{
	private Node2 parent;
	public java.util.Vector nodes;

	/**
	 * nodeCount is only the initial capacity; the sequence starts empty.
	 */
	public NodeSequence(int nodeCount)
	{
		nodes = new java.util.Vector<Node2>(nodeCount);
	}

	public NodeSequence(Node2 n)
	{
		nodes = new java.util.Vector<Node2>();
		addChild(n);
	}

	/**
	 * n must not be null; setParent is called on it after it is added, so its parent is this
	 * sequence.
	 */
	public void addChild(Node2 n)
	{
		nodes.addElement(n);
		n.setParent(this);
	}

	public Node2 getChild(int i) { return (Node2)nodes.elementAt(i); }
	public java.util.Enumeration children() { return nodes.elements(); }
	public int childCount() { return nodes.size(); }

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
