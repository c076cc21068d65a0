/*
 * Wraps a single TokenNode literal as a tree node and sends both visitor kinds to the visit
 * overload for this class. The constructor links a non-null literal's parent back here and keeps a
 * null literal as given.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class UnitNode implements Node2
{
	private Node2 parent;
	public TokenNode literal;

	public UnitNode(TokenNode n0)
	{
		literal = n0;
		if (literal != null) literal.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
