/*
 * Groups an OptionalNode, a NodeList3 and a closing TokenNode in that order. Visitors are sent to
 * the visit overload for this class, and this node becomes the parent of every child that is not
 * null.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class SequenceNode implements Node2
{
	private Node2 parent;
	public OptionalNode first;
	public NodeList3 second;
	public TokenNode third;

	public SequenceNode(OptionalNode n0,
		NodeList3 n1)
	{
		first = n0;
		if (first != null) first.setParent(this);
		second = n1;
		if (second != null) second.setParent(this);
		// When no third token is passed, a TokenNode with empty text fills the slot. As a result,
		// third is never null after this constructor, even though the other two children may be.
		third = new TokenNode("");
		if (third != null) third.setParent(this);
	}

	public SequenceNode(OptionalNode n0,
		NodeList3 n1,
		TokenNode n2)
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
