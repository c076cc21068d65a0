/*
 * Tree node with one arithmetic expression as its only child; this node's own parent stays null
 * until an owner calls setParent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class Length implements Node
{
	private Node parent;
	public ArithmeticExpression arithmeticExpression;

	/**
	 * Links the count's parent to this node; a null count is kept unlinked.
	 */
	public Length(ArithmeticExpression n0)
	{
		arithmeticExpression = n0;
		if (arithmeticExpression != null) arithmeticExpression.setParent(this);
	}

	/**
	 * The visitor receives only this node and must descend into arithmeticExpression itself.
	 */
	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
