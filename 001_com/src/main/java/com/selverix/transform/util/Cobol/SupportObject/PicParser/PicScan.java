/*
 * Splits a PIC string into PicToken values, one per call, using a small state machine. Runs of X,
 * A or 9 each become a single token, other digit runs become NUM, and single characters map to
 * decimal point, sign, parentheses, end or error. An EOS character appended to the input marks the
 * end. Callers must stop once DONE is returned, because a further call reads past the buffer and
 * throws. The state numbers here are separate from PicToken's type codes.
 */
package com.selverix.transform.util.Cobol.SupportObject.PicParser;

public class PicScan {
	/**
	 * Scan states used as values of state; DONE ends the loop in getToken.
	 */
	protected static final int START = 0;
	protected static final int NUM = 1;
	protected static final int CHAR_9 = 2;
	protected static final int CHAR_X = 3;
	protected static final int CHAR_A = 4;
	protected static final int DONE = 9;
	
	/**
	 * Sentinel appended to the input so that the end of the string is read as an ordinary
	 * character.
	 */
	protected static final char EOS = (char)0;
	
	protected static final int LP = 7;
	protected static final int RP = 8;

	
	/**
	 * Characters of the token being built; it is replaced by a new buffer after each token.
	 */
	protected StringBuffer tokenString = new StringBuffer();
	
	protected String lineBuf;
	
	protected int linepos = 0;

	public PicScan(String input) {
		lineBuf = input;
		lineBuf+=EOS;
		linepos = 0;
	}

	protected char getNextChar() {
		return lineBuf.charAt(linepos++);
	}

	/**
	 * Steps back one character so the character that ended a run is read again as the start of the
	 * next token.
	 */
	protected void ungetNextChar() {
		linepos--;
	}

	/**
	 * Reads from START until some state sets DONE. Run states stop at the first character that
	 * does not match, push it back and do not save it, so XX9 yields XX and then 9. Blanks, tabs
	 * and newlines before a token are skipped without being saved. Any character that is not
	 * recognised becomes an ERROR token holding that character. EOS gives DONE with empty content.
	 */
	public PicToken getToken() {
		char c;
		int state = START;
		int currentToken = PicToken.ERROR;

		while (state != DONE) {
			c = getNextChar();
			boolean save = true;
			switch (state) {
				case START :
					if (c=='x' || c=='X')
						state = CHAR_X;
					else if (c=='a' || c=='A')
						state = CHAR_A;
					else if (c == '9')
						state = CHAR_9;
					else if (Character.isDigit(c)) {
						state = NUM;
					} else if ((c == ' ') || (c == '\t') || (c == '\n'))
						save = false;
					else {
						state = DONE;
						switch (c) {
							case EOS :
								save = false;
								currentToken = PicToken.DONE;
								break;
							case '.' :
							case 'V' :
							case 'v' :
								currentToken = PicToken.DP;
								break;
							case 'S' :
							case 's' :
							case '+' :
							case '-' :
								currentToken = PicToken.SIGN;
								break;
							case '(' :
								currentToken = PicToken.LP;
								break;
							case ')' :
								currentToken = PicToken.RP;
								break;
							default :
								currentToken = PicToken.ERROR;
								break;
						}
					}
					break;
				case NUM :
					if (!Character.isDigit(c)) {
						ungetNextChar();
						save = false;
						state = DONE;
						currentToken = PicToken.NUM;
					}
					break;
				case CHAR_X :
					if (c!='x' && c!='X') {
						ungetNextChar();
						save = false;
						state = DONE;
						currentToken = PicToken.ALPHANUMERIC;
					}
					break;
				case CHAR_9 :
					if (c!='9') {
						ungetNextChar();
						save = false;
						state = DONE;
						currentToken = PicToken.NUMERIC;
					}
					break;
				case CHAR_A :
					if (c!='a' && c!='A') {
						ungetNextChar();
						save = false;
						state = DONE;
						currentToken = PicToken.ALPHABETIC;
					}
					break;
				case DONE:
					break;
				default :
					state = DONE;
					currentToken = PicToken.ERROR;
					break;
			}
			if (save) {
				tokenString.append(c);
			}
		}
		PicToken ret = new PicToken(currentToken, tokenString.toString());
		tokenString = new StringBuffer();
		return ret;
	}

	/**
	 * Joins the text before and after the current position with __ between them; the appended EOS
	 * stays at the tail of the after part.
	 */
	protected String errMsg() {
		String before = lineBuf.substring(0, linepos);
		String after = lineBuf.substring(linepos);
		return before + "__" + after;
	}
	/**
	 * Prints each token of the first argument as [content:type], up to DONE.
	 */
	public static void main(String[] args) {
		try {
			String command = args[0];
			PicScan s = new PicScan(command);
			StringBuffer sb=new StringBuffer();
			PicToken t = s.getToken();
			while (t.getType()!= PicToken.DONE) {
				sb.append(t.toString());
				t = s.getToken();
			}
			print(sb.toString());
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	public static void print(String str) {
		System.out.println(str);
	}
}
