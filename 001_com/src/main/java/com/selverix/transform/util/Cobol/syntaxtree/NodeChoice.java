package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class NodeChoice implements Node
{
	private Node parent;
	public Node choice;
	public int which;

	public NodeChoice(Node n0)
	{
		this(n0, -1);
	}

	/**
	 * n0 must not be null, because setParent is called on it unconditionally. The one-argument
	 * form records choiceIndex as -1.
	 */
	public NodeChoice(Node n0, int index)
	{
		choice = n0;
		choice.setParent(this);
		which = index;
	}

	/**
	 * Visitors never see the NodeChoice itself; both accept methods forward to the chosen child.
	 */
	public void accept(Visitor v) { choice.accept(v); }
	public Object accept(ObjectVisitor v, Object argu) { return choice.accept(v,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
