/*
 * Tree node holding one arithmetic expression child, linked back to this node on construction; its
 * own parent stays null until setParent is called.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class LeftmostCharacterPosition implements Node
{
	private Node parent;
	public ArithmeticExpression arithmeticExpression;

	/**
	 * Points the child's parent at this node; a null count is stored without linking.
	 */
	public LeftmostCharacterPosition(ArithmeticExpression n0)
	{
		arithmeticExpression = n0;
		if (arithmeticExpression != null) arithmeticExpression.setParent(this);
	}

	/**
	 * Only this node reaches the visitor, which must descend into the expression itself.
	 */
	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
