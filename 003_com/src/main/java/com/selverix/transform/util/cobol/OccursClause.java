/*
 * Holds the bounds of a COBOL OCCURS clause and, for a variable count, the name of the field that
 * supplies it. A fixed clause resolves to its upper bound. A depends-on clause asks CobolHelper
 * for the loop count stored under a context string ending with that name. Clauses are read from
 * and written as FieldParam elements named occurs, the form the CopybookNode element constructor
 * scans for. owner is set by CopybookNode.setOccurs when the referenced node is found.
 */
package com.selverix.transform.util.cobol;

import org.jdom.Element;

/**
 * Represent an 'occurs' clause in a Cobol node
 * both constant and variable length are supported
 */
public class OccursClause implements Cloneable {
	protected int from = 0;
	protected int to = 0;
	protected String dependsOn = null;
	protected CopybookNode owner = null;
	
	public OccursClause(int from, int to, String dependsOn) {
		this.from = from;
		this.to = to;
		this.dependsOn = dependsOn;
	}
	
	public OccursClause(Element el) throws Exception {
		String str = el.getAttributeValue("from");
		// Missing attributes leave from and to at 0 and dependsOn null, which makes the clause
		// fixed.
		if(str != null) {
			from = Integer.parseInt(str);
		}
		str = el.getAttributeValue("to");
		if(str != null) {
			to = Integer.parseInt(str);
		}
		str = el.getAttributeValue("dependsOn");
		if(str != null) {
			dependsOn = str;
		}
	}
	
	public int getFrom() {
		return from;
	}
	
	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}
	
	public void setTo(int to) {
		this.to = to;
	}
	
	public String getDependsOn() {
		return dependsOn;
	}
	
	public void setDependsOn(String dependsOn) {
		this.dependsOn = dependsOn;
	}

	public CopybookNode getOwner() {
		return owner;
	}

	public void setOwner(CopybookNode owner) {
		this.owner = owner;
	}
	
	public boolean isFixed() {
		return dependsOn == null;
	}
	
	/**
	 * Resolve the loop counts
	 * @param helper: common helper
	 * @return loop count
	 */
	public int resolveCount(CobolHelper helper) {
		int ret = 0;
		if(dependsOn != null) {
			// Gives 0 when no stored loop count matches the name.
			ret = helper.getLoopTimes(dependsOn);
		} else {
			ret = to;
		}
		return ret;
	}

	public Element toElement() {
		// owner is not written, so a clause read back from XML has no owner.
		Element ret = new Element("FieldParam");
		ret.setAttribute("name", "occurs");
		ret.setAttribute("from", "" + getFrom());
		ret.setAttribute("to", "" + getTo());
		if(getDependsOn() != null) {
			ret.setAttribute("dependsOn", getDependsOn());
		}
		return ret;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("from " + from);
		sb.append(" to " + to);
		if(dependsOn != null) {
			sb.append(" depends on " + dependsOn);
		}
		return sb.toString();
	}
	
	public Object clone()
	throws CloneNotSupportedException {
		OccursClause clonedOccurs = (OccursClause)super.clone();
		if(owner != null) {
			// The owner is deep-cloned rather than shared, giving a detached copy of its subtree
			// with no parent.
			clonedOccurs.owner = (CopybookNode)owner.clone();
		}
		return clonedOccurs;
	}

}
