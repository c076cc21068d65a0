/*
 * Wraps one NodeList2 child as a tree node and sends both visitor kinds to the visit overload for
 * this class. The constructor links a non-null child's parent back here and keeps a null child as
 * given.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ListNode implements Node2
{
	private Node2 parent;
	public NodeList2 list;

	public ListNode(NodeList2 n0)
	{
		list = n0;
		if (list != null) list.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
