/*
 * Pairs a keyword token with a Start target as one tree node and sends visitors to the visit
 * overload for this class. Both constructors set this node as the parent of the children they
 * store.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class RedefinesNode implements Node2
{
	private Node2 parent;
	public TokenNode keyword;
	public Start target;

	public RedefinesNode(TokenNode n0, Start n1)
	{
		keyword = n0;
		if (keyword != null) keyword.setParent(this);
		target = n1;
		if (target != null) target.setParent(this);
	}

	public RedefinesNode(Start n1)
	{
		// The one-argument form builds its own keyword token with the text "redefines", so callers
		// only pass the target.
		keyword = new TokenNode("redefines");
		if (keyword != null) keyword.setParent(this);
		target = n1;
		if (target != null) target.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
