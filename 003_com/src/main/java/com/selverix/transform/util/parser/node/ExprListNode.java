package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ExprListNode implements Node2
{
	private Node2 parent;
	public ChoiceNode expr;
	public NodeList2 list;

	/**
	 * Both children get this node as parent when non-null; null children are stored unlinked.
	 */
	public ExprListNode(ChoiceNode n0,
		NodeList2 n1)
	{
		expr = n0;
		if (expr != null) expr.setParent(this);
		list = n1;
		if (list != null) list.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
