package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class OptionalNode implements Node2
{
	private Node2 parent;
	public Node2 child;

	public OptionalNode()
	{
		child = null;
	}

	public OptionalNode(Node2 n0)
	{
		setChild(n0);
	}

	public void setChild(Node2 n0)
	{
		// A second setChild throws Error, even with the same node; passing null throws
		// NullPointerException. An empty node has hasChild false.
		if (child != null) throw new Error("Attempt to set optional node twice");
		child = n0;
		n0.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public boolean hasChild() { return child != null; }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
