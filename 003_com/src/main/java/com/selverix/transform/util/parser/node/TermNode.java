package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class TermNode implements Node2
{
	private Node2 parent;
	public OptionalNode first;
	public ChoiceWrapperNode second;
	public NodeList3 third;

	/**
	 * Sets this node as parent of each non-null child; nulls are accepted and remain unlinked.
	 */
	public TermNode(OptionalNode n0,
		ChoiceWrapperNode n1,
		NodeList3 n2)
	{
		first = n0;
		if (first != null) first.setParent(this);
		second = n1;
		if (second != null) second.setParent(this);
		third = n2;
		if (third != null) third.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
