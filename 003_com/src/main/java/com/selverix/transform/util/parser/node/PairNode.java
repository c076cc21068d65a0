/*
 * Keeps a ChoiceNode and an OptionalNode as an ordered pair inside the tree and sends both visitor
 * kinds to the visit overload for this class. The constructor sets this node as the parent of each
 * child that is not null, and either child may be null.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class PairNode implements Node2
{
	private Node2 parent;
	public ChoiceNode first;
	public OptionalNode second;

	public PairNode(ChoiceNode n0,
		OptionalNode n1)
	{
		first = n0;
		if (first != null) first.setParent(this);
		second = n1;
		if (second != null) second.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
