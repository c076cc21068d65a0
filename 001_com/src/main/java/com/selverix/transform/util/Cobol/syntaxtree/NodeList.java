/*
 * Growable, ordered list of syntax-tree children backed by a Vector; the list is a Node itself, so
 * each element added through addNode gets the list, not the owning node, as parent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class NodeList implements NodeListInterface
{
	private Node parent;
	public java.util.Vector nodes;

	public NodeList()
	{
		nodes = new java.util.Vector<Node>();
	}

	/**
	 * Creates the list with n as its first element.
	 */
	public NodeList(Node n)
	{
		nodes = new java.util.Vector<Node>();
		addNode(n);
	}

	/**
	 * n must not be null: setParent is called after the element is stored, so a null throws
	 * NullPointerException with the null already appended.
	 */
	public void addNode(Node n)
	{
		nodes.addElement(n);
		n.setParent(this);
	}

	public java.util.Enumeration elements() { return nodes.elements(); }

	/**
	 * Casts the raw Vector element; an index outside 0 to size()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Node elementAt(int i) { return (Node)nodes.elementAt(i); }
	public int size() { return nodes.size(); }

	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
