/*
 * Holds an ordered, growable list of syntax-tree children and hands itself to either visitor kind.
 * Nodes added through addNode or the single-node constructor get this sequence as their parent,
 * but anything put straight into the public nodes vector does not.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class NodeSequence implements NodeListInterface
{
	private Node parent;
	public java.util.Vector nodes;

	public NodeSequence(int nodeCount)
	{
		// The count only sets the vector's starting capacity, so the sequence still starts out
		// empty.
		nodes = new java.util.Vector<Node>(nodeCount);
	}

	public NodeSequence(Node n)
	{
		nodes = new java.util.Vector<Node>();
		addNode(n);
	}

	public void addNode(Node n)
	{
		nodes.addElement(n);
		n.setParent(this);
	}

	public Node elementAt(int i) { return (Node)nodes.elementAt(i); }
	public java.util.Enumeration elements() { return nodes.elements(); }
	public int size() { return nodes.size(); }

	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
