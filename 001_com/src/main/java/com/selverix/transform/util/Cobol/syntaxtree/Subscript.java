/*
 * Syntax tree node for a subscript that wraps one NodeList, makes itself that list's parent, and
 * sends each visitor kind to its matching visit overload.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class Subscript implements Node
{
	private Node parent;
	public NodeList nodeList;

	public Subscript(NodeList n0)
	{
		nodeList = n0;
		// A null list is stored as given, with no parent link set.
		if (nodeList != null) nodeList.setParent(this);
	}

	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
