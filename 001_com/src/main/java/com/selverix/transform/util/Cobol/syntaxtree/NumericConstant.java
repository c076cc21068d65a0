/*
 * Syntax-tree node made of an optional part, an integer constant and a second optional part, kept
 * in public fields in that order so visitors can read them directly.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class NumericConstant implements Node
{
	private Node parent;
	public NodeOptional nodeOptional;
	public IntegerConstant integerConstant;
	public NodeOptional nodeOptional1;

	/**
	 * Each non-null part gets this node as parent; any of the three may be null and stays
	 * unlinked.
	 */
	public NumericConstant(NodeOptional n0,
		IntegerConstant n1,
		NodeOptional n2)
	{
		nodeOptional = n0;
		if (nodeOptional != null) nodeOptional.setParent(this);
		integerConstant = n1;
		if (integerConstant != null) integerConstant.setParent(this);
		nodeOptional1 = n2;
		if (nodeOptional1 != null) nodeOptional1.setParent(this);
	}

	/**
	 * Hands only this node to the visitor, whose overload is picked from the static type
	 * NumericConstant. Visiting the three parts is left to the visitor.
	 */
	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
