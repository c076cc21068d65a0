/*
 * Syntax-tree node for a file name, holding a single CobolWord child and linking that word back to
 * it as parent.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class FileName implements Node
{
	private Node parent;
	public CobolWord cobolWord;

	/**
	 * A null word is kept as null and gets no parent link.
	 */
	public FileName(CobolWord n0)
	{
		cobolWord = n0;
		if (cobolWord != null) cobolWord.setParent(this);
	}

	public void accept(Visitor v) { v.visit(this); }
	public Object accept(ObjectVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node n) { parent = n; }
	public Node getParent() { return parent; }

}
