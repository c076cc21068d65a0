package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class GroupNode implements Node2
{
	private Node2 parent;
	public ChoiceNode group;

	/**
	 * Sets the group's parent to this node; a null group is stored and left unlinked.
	 */
	public GroupNode(ChoiceNode n0)
	{
		group = n0;
		if (group != null) group.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
