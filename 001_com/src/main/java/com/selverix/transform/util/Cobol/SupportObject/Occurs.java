/*
 * Holds the bounds of an OCCURS clause, either fixed or tied to a depends-on name, and turns it
 * into or out of a FieldParam XML element. getLoopTimes gets the repeat count through a
 * CobolHelper when a depends-on name is set, and otherwise uses the upper bound. The lower bound
 * is stored and written out but plays no part in the count.
 */
package com.selverix.transform.util.Cobol.SupportObject;

import org.jdom.Element;

public class Occurs implements Cloneable {
	protected int lowerBound = 0;
	protected int upperBound = 0;
	protected String dependsOn = null;
	protected CopybookNode loopTimesField = null;
	
	
	public Occurs(int lowerBound ,int upperBound,String dependsOn){
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.dependsOn = dependsOn;
	}
	/**
	 * A missing from or to attribute leaves that bound at 0, and a value that is not an integer
	 * makes parseInt throw NumberFormatException.
	 */
	public Occurs(Element element) throws Exception{
		String str = element.getAttributeValue("from");
		if (str != null){
			lowerBound = Integer.parseInt(str);
		}
		
		str= element.getAttributeValue("to");
		if (str != null){
			upperBound = Integer.parseInt(str);
		}
		str = element.getAttributeValue("dependsOn");
		if(str != null){
			dependsOn = str;
		}

	}
	public int getLowerBound() {
		return lowerBound;
	}
	public void setLowerBound(int lowerBound) {
		this.lowerBound = lowerBound;
	}
	public int getUpperBound() {
		return upperBound;
	}
	public void setUpperBound(int upperBound) {
		this.upperBound = upperBound;
	}
	public String getDependsOn() {
		return dependsOn;
	}
	public void setDependsOn(String dependsOn) {
		this.dependsOn = dependsOn;
	}
	public CopybookNode getLoopTimesField() {
		return loopTimesField;
	}
	public void setLoopTimesField(CopybookNode field) {
		this.loopTimesField = field;
	}	
	/**
	 * Fixed means no depends-on name, so the bounds alone give the count.
	 */
	public boolean isFix(){
		return (dependsOn==null);
	}
	/**
	 * E.g. from 1 to 10 depending on CNT asks the helper for the value of CNT, while from 1 to 10
	 * alone returns 10.
	 */
	public int getLoopTimes(CobolHelper helper){
		int ret = 0;
		if (dependsOn!=null){
			ret = helper.getLoopValueByName(dependsOn); 
		}else{
			ret = upperBound;
		}
		return ret;
	}
	/**
	 * Writes from and to even when they are 0, and writes dependsOn only when it is set, which
	 * matches what the Element constructor reads back; loopTimesField is not written.
	 */
	public Element toElement(){
		
		Element ret = new Element("FieldParam");
		ret.setAttribute("name","occurs");
		ret.setAttribute("from",""+getLowerBound());
		ret.setAttribute("to",""+getUpperBound());
		if (getDependsOn()!=null) ret.setAttribute("dependsOn",getDependsOn());
		
		return ret;	
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("from " +lowerBound);
		sb.append(" to " +upperBound);
		if(dependsOn != null){
			sb.append(" depends on " +dependsOn);
		}
		return sb.toString();
	}
	/**
	 * super.clone copies the bounds and the depends-on reference, and the loop-times node is
	 * cloned too so the copy does not share it with the original.
	 */
	public Object clone() throws CloneNotSupportedException{
		Occurs clonedOccurs = (Occurs)super.clone();
		if(loopTimesField!=null)
			clonedOccurs.loopTimesField = (CopybookNode)loopTimesField.clone();
		return clonedOccurs;
	}
}
