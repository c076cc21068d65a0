package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ConditionalNode implements Node2
{
	private Node2 parent;
	public OptionalNode first;
	public ItemNode middle;
	public OptionalNode last;

	/**
	 * Each non-null part gets this node as parent; any of the three may be null and stays
	 * unlinked.
	 */
	public ConditionalNode(OptionalNode n0,
		ItemNode n1,
		OptionalNode n2)
	{
		first = n0;
		if (first != null) first.setParent(this);
		middle = n1;
		if (middle != null) middle.setParent(this);
		last = n2;
		if (last != null) last.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
