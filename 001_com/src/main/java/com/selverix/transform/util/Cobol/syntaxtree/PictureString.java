/*
 * Syntax-tree node made of an optional leading part, a list and two optional trailing parts, kept
 * in public fields in that order. accept passes only this node to the visitor, so descending into
 * the four parts is the visitor's job.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class PictureString implements Node
{
	private Node parent;
	public NodeOptional nodeOptional;
	public NodeList nodeList;
	public NodeOptional nodeOptional1;
	public NodeOptional nodeOptional2;

	/**
	 * Every non-null argument gets this node as parent; the list's own children keep the list as
	 * their parent.
	 */
	public PictureString(NodeOptional n0,
		NodeList n1,
		NodeOptional n2,
		NodeOptional n3)
	{
		nodeOptional = n0;
		if (nodeOptional != null) nodeOptional.setParent(this);
		nodeList = n1;
		if (nodeList != null) nodeList.setParent(this);
		nodeOptional1 = n2;
		if (nodeOptional1 != null) nodeOptional1.setParent(this);
		nodeOptional2 = n3;
		if (nodeOptional2 != null) nodeOptional2.setParent(this);
	}

	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	/**
	 * Called by whichever node takes this one as a child. Until then getParent returns null.
	 */
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
