package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class ChoiceNode implements Node2
{
	private Node2 parent;
	public Node2 choice;
	public int choiceIndex;

	public ChoiceNode(Node2 n0)
	{
		this(n0, -1);
	}

	/**
	 * n0 must not be null, because setParent is called on it unconditionally. The one-argument
	 * form records choiceIndex as -1.
	 */
	public ChoiceNode(Node2 n0, int index)
	{
		choice = n0;
		choice.setParent(this);
		choiceIndex = index;
	}

	/**
	 * Visitors never see the ChoiceNode itself; both accept methods forward to the chosen child.
	 */
	public void accept(ElementVisitor v) { choice.accept(v); }
	public Object accept(ArgVisitor v, Object argu) { return choice.accept(v,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
