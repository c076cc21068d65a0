package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class QuadNode implements Node2
{
	private Node2 parent;
	public OptionalNode first;
	public NodeList2 list;
	public OptionalNode second;
	public OptionalNode third;

	/**
	 * Every non-null argument gets this node as parent; the list's own children keep the list as
	 * their parent.
	 */
	public QuadNode(OptionalNode n0,
		NodeList2 n1,
		OptionalNode n2,
		OptionalNode n3)
	{
		first = n0;
		if (first != null) first.setParent(this);
		list = n1;
		if (list != null) list.setParent(this);
		second = n2;
		if (second != null) second.setParent(this);
		third = n3;
		if (third != null) third.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
