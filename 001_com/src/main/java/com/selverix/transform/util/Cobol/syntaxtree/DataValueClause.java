/*
 * Tree node that holds a choice and a list as children and links each non-null one back to itself;
 * getParent stays null until an owner calls setParent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class DataValueClause implements Node
{
	private Node parent;
	public NodeChoice nodeChoice;
	public NodeList nodeList;

	/**
	 * Both children get this node as parent when non-null; null children are stored unlinked.
	 */
	public DataValueClause(NodeChoice n0,
		NodeList n1)
	{
		nodeChoice = n0;
		if (nodeChoice != null) nodeChoice.setParent(this);
		nodeList = n1;
		if (nodeList != null) nodeList.setParent(this);
	}

	/**
	 * Visits only this node; a visitor descending into nodeChoice reaches the chosen child
	 * directly, because NodeChoice forwards accept.
	 */
	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
