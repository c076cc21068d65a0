/*
 * Root-style node that holds a UnitNode body and sends both visitor kinds to the visit overload
 * for this class. The constructor sets this node as the parent of a non-null body and stores a
 * null body unchanged.
 */
package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class Start implements Node2
{
	private Node2 parent;
	public UnitNode body;

	public Start(UnitNode n0)
	{
		body = n0;
		if (body != null) body.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
