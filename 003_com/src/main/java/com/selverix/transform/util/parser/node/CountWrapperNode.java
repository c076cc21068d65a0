package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

public class CountWrapperNode implements Node2
{
	private Node2 parent;
	public RecordGroupNode count;

	/**
	 * Links the count's parent to this node; a null count is kept unlinked.
	 */
	public CountWrapperNode(RecordGroupNode n0)
	{
		count = n0;
		if (count != null) count.setParent(this);
	}

	public void accept(ElementVisitor v) { v.visit(this); }
	public Object accept(ArgVisitor v, Object argu) { return v.visit(this,argu); }
	public void setParent(Node2 n) { parent = n; }
	public Node2 getParent() { return parent; }

}
