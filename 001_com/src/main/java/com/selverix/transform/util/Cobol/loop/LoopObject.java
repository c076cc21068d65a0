/*
 * One flattened entry from a loop expression: the record name, its repeat count and, when the
 * count was not a number, the text kept as its condition.
 */
package com.selverix.transform.util.Cobol.loop;

public class LoopObject {
	public static final int UNDETERMINED = -1;
	/**
	 * Set for a root count of *; a literal count of 0 holds the same value.
	 */
	public static final int UNLIMITED = 0;
	
	private String name;
	private int loop;
	private String condition;
	
	public LoopObject(String name,int loop,String condition){
		this.name = name;
		this.loop = loop;
		this.condition = condition;
	}
	
	public String getCondition(){
		return this.condition;
	}
	
	public int getLoop(){
		return this.loop;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Name:").append(this.name);
		sb.append("\tLoop:").append(this.loop);
		sb.append("\tCondition:").append(this.condition);
		return sb.toString();
	}

}
