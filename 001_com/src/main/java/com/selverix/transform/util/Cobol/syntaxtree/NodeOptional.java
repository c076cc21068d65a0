/*
 * Syntax-tree node that holds at most one child; present() reports whether it was filled.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class NodeOptional implements Node
{
	private Node parent;
	public Node node;

	/**
	 * Empty form: node stays null until addNode is called.
	 */
	public NodeOptional()
	{
		node = null;
	}

	public NodeOptional(Node n0)
	{
		addNode(n0);
	}

	public void addNode(Node n0)
	{
		// A second addNode throws Error, so the slot is filled at most once.
		if (node != null) throw new Error("Attempt to set optional node twice");
		node = n0;
		n0.setParent(this);
	}

	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public boolean present() { return node != null; }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
