/*
 * A token read by PicScan: a type code from the constants below plus the characters it was read
 * from. These codes differ from PicScan's state numbers, so a token's type is compared only with
 * these constants.
 */
package com.selverix.transform.util.Cobol.SupportObject.PicParser;

public class PicToken {
	public static final int DP = 0;
	public static final int NUM = 1;
	public static final int NUMERIC = 2;
	public static final int ALPHANUMERIC = 3;
	public static final int ALPHABETIC = 4;
	public static final int SIGN = 5;
	public static final int ERROR = 6;
	
	public static final int DONE = 7;
	
	public static final int LP = 8;
	public static final int RP = 9;

	protected int type;
	protected String content;

	public PicToken(int type,String content) {
		this.type = type;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
	/**
	 * Shows the content and the numeric type, e.g. [99:2] for a run of two 9s.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("["+content +":" + type + "]");
		return sb.toString(); 
	}
	/**
	 * Shows the content only, in brackets.
	 */
	public String dump() {
		String ret;
		ret = "[" + content.toString() + "]";
		return ret;
	}

}
