/*
 * Syntax-tree node for an identifier; the form it takes is held by its NodeChoice child, whose
 * which field gives the alternative's index, or -1 if none was given.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class Identifier implements Node
{
	private Node parent;
	public NodeChoice nodeChoice;

	public Identifier(NodeChoice n0)
	{
		nodeChoice = n0;
		if (nodeChoice != null) nodeChoice.setParent(this);
	}

	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
