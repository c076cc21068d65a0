/*
 * Wraps one ExprListNode child as a tree node and sends both visitor kinds to the visit overload
 * for this class. The constructor sets this wrapper as the parent of a non-null child and stores a
 * null child unchanged.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ExprWrapperNode implements Node2
{
	private Node2 parent;
	public ExprListNode expr;

	public ExprWrapperNode(ExprListNode n0)
	{
		expr = n0;
		if (expr != null) expr.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
