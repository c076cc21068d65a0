/*
 * Syntax-tree node grouping an optional part, a Basis and an optional list, kept in public fields
 * in that order so visitors can read them directly.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class Power implements Node
{
	private Node parent;
	public NodeOptional nodeOptional;
	public Basis basis;
	public NodeListOptional nodeListOptional;

	/**
	 * Sets this node as parent of each non-null child; nulls are accepted and remain unlinked.
	 */
	public Power(NodeOptional n0,
		Basis n1,
		NodeListOptional n2)
	{
		nodeOptional = n0;
		if (nodeOptional != null) nodeOptional.setParent(this);
		basis = n1;
		if (basis != null) basis.setParent(this);
		nodeListOptional = n2;
		if (nodeListOptional != null) nodeListOptional.setParent(this);
	}

	/**
	 * Passes only this node to the visitor. Reaching basis and the optional parts is left to the
	 * visitor.
	 */
	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	/**
	 * Null until a containing node calls setParent.
	 */
	public Node getParent() { return parent; }

}
