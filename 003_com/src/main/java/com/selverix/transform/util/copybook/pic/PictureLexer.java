package com.selverix.transform.util.copybook.pic;

/**
 * Lexer for COBOL PICTURE strings.
 */
public class PictureLexer {
	/**
	 * Picture token type defines
	 */
	protected static final int	TOKEN_V = 0;  						// V
	protected static final int	TOKEN_DIGIT = 1;					// \d+
	protected static final int	TOKEN_NINE = 2;  					// 9
	protected static final int	TOKEN_X = 3;  						// X
	protected static final int	TOKEN_A = 4;  						// A
	protected static final int	TOKEN_END = 7;  					// end
	protected static final int	TOKEN_LPAREN = 8;  					// (
	protected static final int	TOKEN_RPAREN = 9;  					// )
	
	/**
	 * Char def
	 */
	protected static final char	NUL_CHAR  = '\u0000';				// null

	// data members
	protected StringBuffer text = new StringBuffer();				// lexeme being formed
	protected String source;										// original character stream
	protected int position = 0;										// position into char stream
	
	/**
	 * Constructor
	 * @param input String to lex
	 */
	public PictureLexer (String input) {
		// init
		source = input + NUL_CHAR;			// add extra null as terminator
		position = 0;						// reset position
	}
	
	/**
	 * Get next character in stream
	 */
	protected char nextChar() { return source.charAt(position++); }
	
	/**
	 * Reverse position one, unread character
	 */
	protected void unread() { position--; }
	
	/**
	 * True if the character just read follows a '(' (ignoring spaces), i.e. starts a repeat count
	 */
	private boolean afterLParen() {
		int i = position - 2;
		while (i >= 0 && (source.charAt(i) == ' ' || source.charAt(i) == '\t' || source.charAt(i) == '\n'))
			i--;
		return i >= 0 && source.charAt(i) == '(';
	}
	
	/**
	 * Get next token in source
	 */
	public Token nextToken() {
		// "wrapper" around deterministic direct implementation
		// state indicates current state of search
		int currentToken = Token.TYPE_OTHER;
		int state = 0;
		while (state != 9) {
			// read in next character
			char c = nextChar();
			// assume that it should be saved unless indicated otherwise
			boolean save = true;
			// match test
			switch (state) {
			case 0:
			    	if ((c == 'x')
			    		 || (c == 'X')) {
			    	// start of a run of X's
			    		state = 3;
			    	} else if ((c == 'a') 
	    					|| (c == 'A')) {
	    				state = 4;
	    			} else if (c == '9' && !afterLParen()) {
			    	// start of a run of 9's
			    		state = 2;
			    	// check for numeric
			    	} else if (Character.isDigit(c)) {
			    		state = 1;
			    	// found a space, ignore
			    	} else if ((c == ' ')
			    			|| (c == '\t')
			    			|| (c == '\n')) {
			    		save = false;
			    	// something else
			    	// single character token, transition to final state
			    	} else {
			    		switch (c) {
			    		case NUL_CHAR:
			    			save = false;
			    			currentToken = TOKEN_END;
			    			break;
			    		case 's':
			    		case 'S':
			    		case '+':
			    		case '-':
			    			currentToken = Token.TYPE_SIGN;
			    			break;
			    		case 'v':
			    		case 'V':
			    			currentToken = TOKEN_V;
			    			break;
			    		case '(':
			    			currentToken = TOKEN_LPAREN;
			    			break;
			    		case ')':
			    			currentToken = TOKEN_RPAREN;
			    			break;
			    		default: 
			    			currentToken = Token.TYPE_OTHER;
			    			break;
			    		}
			    		state = 9;
			    	}
			    	break;
			case 1:
				// check for digit
				if (!Character.isDigit(c)) {
					unread();
					save = false;
					currentToken = TOKEN_DIGIT;
					state = 9;
			    }
				break;
			case 2:
			    	// search for []+ and causes move to final
			    	if (c == '9') {
			    		// found [], 
			    	} else {
			    		unread();
			    		save = false;
			    		currentToken = TOKEN_NINE;
			    		state = 9;
			    	}
			    	break;
			case 3:
			    	// search for []+ and causes move to final
			    	if ((c == 'x') || 
		    			(c == 'X')) {
			    		// found, do nothing
			    	} else {
			    		unread();
			    		save = false;
			    		currentToken = TOKEN_X;
			    		state = 9;
			    	}
			    	break;                                                            
			case 4:												// search for A for []+
			    	if ((c == 'a') || (c == 'A')) {
			    		// found, do nothing
			    	} else {
			    		unread();
			    		save = false;
			    		currentToken = TOKEN_A;
			    		state = 9;
			    	}
			    	break;
			case 9:
			    	break;
			default:
			    	state = 9;										// default next state to 9
			    	currentToken = Token.TYPE_OTHER;				// default token type
			}
			// handle save case
			if (save)
				text.append(c);
		}
		Token ret = new Token(currentToken, text.toString());
		text = new StringBuffer();
		return ret;
	}
	
	/**
	 * Marker of position, puts a __ under current position in character stream
	 */
	protected String positionMarker() {
		String before = source.substring(0, position);
		String after = source.substring(position);
		return before + "__" + after;
	}
	
	/**
	 * Print the tokens of the picture given as first argument
	 * @param args command line arguments
	 */	
	public static void main(String[] args) {
		try {
			// command to process
			String command = args[0];
			PictureLexer lexer = new PictureLexer(command);
			StringBuffer sb = new StringBuffer();
			Token token = lexer.nextToken();	
			while (token.getType() != TOKEN_END) {
				sb.append(token.toString());
				token = lexer.nextToken();
			}
			print(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Print a line
	 * @param lineIn String to print
	 */
	public static void print(String lineIn) { System.out.println(lineIn); }
}
