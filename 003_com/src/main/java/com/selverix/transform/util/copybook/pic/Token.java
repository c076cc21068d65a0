package com.selverix.transform.util.copybook.pic;

/**
 * Class to hold a single token, produced by lexer
 */
public class Token {
	/**
	 * Internal constants
	 */
	public static final int	TYPE_V = 0;  						// V
	/**
	 * These values must equal PictureLexer's TOKEN_ constants of the same name, because the lexer
	 * builds tokens from its own constants and the parser tests them against these.
	 */
	public static final int	TYPE_DIGIT = 1;						// \d+
	public static final int	TYPE_NINE = 2;  					// 9
	public static final int	TYPE_X = 3;  						// X
	public static final int	TYPE_A = 4;  						// A
	public static final int	TYPE_SIGN = 5;  					// S + -
	public static final int	TYPE_OTHER = 6;					// misc stuff
	public static final int	TYPE_END = 7;  						// end
	public static final int	TYPE_LPAREN = 8;					// (
	public static final int	TYPE_RPAREN = 9;					// )

	// Members
	protected int type;
	protected String text;
	
	/**
	 * Constructor
	 * @param type Int type def of token
	 * @param text String text of token
	 */
	public Token(int type, String text) {
		this.type = type;
		this.text = text;
	}
	
	/**
	 * Return text of token
	 * @return String text of token
	 */
	public String getText() { return text; }
	
	/**
	 * Return int of token
	 * @return int type def of token
	 */
	public int getType() { return type; }
	
	/**
	 * Output to string
	 * @return String text and type of token
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A run of three nines prints as [999:2].
		sb.append("[" + text + ":" + type + "]");
		return sb.toString();
	}
	
	public String toBracketedText() {
		return "[" + text.toString() + "]";
	}

}
