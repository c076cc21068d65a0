package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/** The interface which all syntax tree nodes must implement. */
public interface Node2 extends java.io.Serializable
{
	/** Accept the visitor. **/
	public void accept(ElementVisitor v);

	/** Accept the visitor. **/
	public Object accept(ArgVisitor v, Object argu);

	/** Set the parent. **/
	public void setParent(Node2 n);

	/** Get the parent. **/
	public Node2 getParent();
}
