package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class UnitWrapperNode implements Node2
{
	private Node2 parent;
	public UnitNode unit;

	/**
	 * Sets the unit's parent to this node; a null unit is accepted and left unlinked.
	 */
	public UnitWrapperNode(UnitNode n0)
	{
		unit = n0;
		if (unit != null) unit.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
