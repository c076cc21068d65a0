/*
 * A token of the loop-expression grammar: a type code plus its text. The four bracket kinds and
 * EOF are shared constant instances that Scanner returns and that LoopIterator compares by type_.
 * Names and counts are new instances holding the scanned text.
 */
package com.selverix.transform.util.Cobol.loop;

public class Token {
	public static final int L_SQUARE_BRACKET = 0;
	public static final int L_ROUND_BRACKET = 1;
	public static final int R_SQUARE_BRACKET = 2;	
	public static final int R_ROUND_BRACKET = 3;	
	public static final int RECORD_NAME = 4;		
	/**
	 * Holds a repeat count, which may also be * or condition text.
	 */
	public static final int TIMES = 5;		
	public static final int EOF = 6;	
	/**
	 * Scanner never produces UNKNOWN; toString names it specially.
	 */
	public static final int UNKNOWN = -1;	
	
	public static final char L_SQUARE_BRACKET_CHAR='[';
	public static final char L_ROUND_BRACKET_CHAR='(';
	public static final char R_SQUARE_BRACKET_CHAR=']';
	public static final char R_ROUND_BRACKET_CHAR=')';
	
	public static final Token L_SQUARE_BRACKET_TOKEN = new Token(L_SQUARE_BRACKET,"[");
	public static final Token R_SQUARE_BRACKET_TOKEN = new Token(R_SQUARE_BRACKET,"]");
	public static final Token L_ROUND_BRACKET_TOKEN = new Token(L_ROUND_BRACKET,"(");
	public static final Token R_ROUND_BRACKET_TOKEN = new Token(R_ROUND_BRACKET,")");		
	public static final Token EOF_TOKEN = new Token(EOF,"EOF");		
	
	int type_;
	String value_;
	
	/**
	 * A token built without arguments is an EOF token.
	 */
	public Token () {
		type_ = EOF;
		value_ = "EOF";
	}
	public Token (int type,String value) {
		type_ = type;
		value_ = value;		
	}
	
	public int getType() {
		return type_;
	}
	
	public String getValue() {
		return value_;
	}
	
	/**
	 * Prints the numeric type, e.g. TYPE=5;VALUE=3 for a count of 3.
	 */
	public String toString(){
		if (type_ == UNKNOWN) {
			return "TYPE=UNKNOWN;VALUE="+value_;
		} else {
			return "TYPE="+type_+";VALUE="+value_;
		}
	}
	
	public boolean isEOF()  {
		if (type_ == EOF) return true;
		else return false;
	}
		
}
