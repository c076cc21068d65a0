/*
 * Wraps one ChoiceNode child as a tree node and sends both visitor kinds to the visit overload for
 * this class. The constructor sets this wrapper as the parent of a non-null child and stores a
 * null child unchanged.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ChoiceWrapperNode implements Node2
{
	private Node2 parent;
	public ChoiceNode choice;

	public ChoiceWrapperNode(ChoiceNode n0)
	{
		choice = n0;
		if (choice != null) choice.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
