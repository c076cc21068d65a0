package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/** The interface which all syntax tree nodes must implement. */
public interface Node extends java.io.Serializable
{
	/** Accept the visitor. **/
	public void accept(Visitor v);

	/** Accept the visitor. **/
	public Object accept(ObjectVisitor v, Object argu);

	/** Set the parent. **/
	public void setParent(Node n);

	/** Get the parent. **/
	public Node getParent();
}
