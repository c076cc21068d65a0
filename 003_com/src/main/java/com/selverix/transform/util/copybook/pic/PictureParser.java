package com.selverix.transform.util.copybook.pic;

import com.selverix.transform.util.cobol.CopybookNode;

/**
 * Parser for COBOL PICTURE strings, stores type and length in a copybook node.
 */
public class PictureParser {
	// members
	protected PictureLexer lexer = null;
	/**
	 * Current token: each parse step expects it to hold the first unconsumed token, and leaves it
	 * on the first token it did not consume.
	 */
	protected Token token = null;
	protected CopybookNode builder = null;
	
	/**
	 * Constructor
	 * @param lexer Saved lexer for parsing
	 * @param builder Descriptor to save results
	 */
	public PictureParser(PictureLexer lexer, CopybookNode builder) {
		this.lexer = lexer;
		this.builder = builder;
	}
	
	/**
	 * Parse until done
	 */
	public void parse() throws Exception {
		// get next token
		token = lexer.nextToken();
		// check for signed-number, S can only be first character
		if (token.type == Token.TYPE_SIGN) {
			// Save sign in descriptor
			builder.setSigned(true);
			// Move past the sign so the numeric parse starts on the token after it.
			token = lexer.nextToken();
			// parse the numeric picture
			nextChar();
		// recognize unsigned numbers
		} else if (token.type == Token.TYPE_NINE) {
			nextChar();
		// recognize alphanumeric fields
		} else if (token.type == Token.TYPE_X) {
			nextToken();
		// recognize alphabetic fields
		} else if (token.type == Token.TYPE_A) {
			parseAFormat();
		} 
	}
	
	/**
	 * Parse a numeric format picture, 9's with optional V
	 */
	protected void nextChar() throws Exception {
		// save properties
		builder.setDataType(1);
		// get length before decimal point
		int len = 0;
		// loop until reaching end or V
		while ((token.type != Token.TYPE_END)
			&& (token.type != Token.TYPE_V))
			len += unread();
		// save before dp len
		builder.setBeforeDP(len);
		// if V
		if (token.type == Token.TYPE_V) {
			// get next token
			token = lexer.nextToken();
			// get number of characters after dp
			len = 0;
			while (token.type != Token.TYPE_END)
				len += unread();
			// add number of characters after dp
			builder.setAfterDP(len);
			// anything other than V or end is an error
		} else if (token.type != Token.TYPE_END)
			throw new Exception("expecting 'V' or end at " + positionMarker());
		// compute length, add before and after length
		int before = builder.getBeforeDP();
		// Without a V, setAfterDP is not called here, so this is whatever value the node already
		// held.
		int after = builder.getAfterDP();
		// For 9(5)V99, 7 digits give 7 / 2 + 1 = 4; 6 digits also give 4.
		if (builder.getUsage() == 5) {			// add length, divided by 2 for packed decimal
			len = (before + after) / 2 + 1;
		} else {												// all other attributes default add before and after
			if (after > 0)
				len = before + after;
			else
				len = before;
			// S999 with a separate sign gives 3 + 1 = 4.
			if (builder.isSigned() && builder.isSeparateSign())		// check for seperate sign byte
				len++;
		}
		builder.setDataLength(len);
	}
	
	/**
	 * Read next digit, or sequence of digits
	 * @return int number of digits read
	 */
	protected int unread() throws Exception {
		// Counts one symbol run: "999" gives 3, a lone 9 before V or end gives 1, and 9(5) gives
		// 5. A count too large for an int makes Integer.parseInt throw NumberFormatException.
		int ret = 0;
		// check for number with symbol
		// get text, length greater than one?
		String tmpStr = token.getText();
		// if token is multiple digits
		if (tmpStr.length() > 1) {
			// this is number of digits, clean up
			ret = tmpStr.length();
			// A run of two or more symbols takes no repeat count, so "99(3)" is rejected on the
			// next call.
			token = lexer.nextToken();
		// check for v
		} else {
			token = lexer.nextToken();
			// check v
			if (token.type == Token.TYPE_V) {
				// A lone symbol before V or end counts once; the V or end stays the current token
				// for the caller.
				ret = 1;
			// check end
			} else if (token.type == Token.TYPE_END) {
				ret = 1;
			// check for LPAREN
			} else if (token.type == Token.TYPE_LPAREN) {
				// get next token
				token = lexer.nextToken();
				// check digit, error if not digit
				if (token.type == Token.TYPE_DIGIT) {
					// get digit value
					ret = Integer.parseInt(token.getText());
					// get next token
					token = lexer.nextToken();
					// must be right paren
					if (token.type != Token.TYPE_RPAREN)
						throw new Exception("expecting ) at " + positionMarker());
					// get next token
					token = lexer.nextToken();
				} else { 
					throw new Exception("expecting a number at " + positionMarker());
				}
			} else 
				throw new Exception("expecting . or end at " + positionMarker());

		}
		return ret;
	}
	
	/**
	 * Parse a character format picture, x's
	 */
	protected void nextToken() throws Exception {
		// save properties
		builder.setDataType(2);
		// get length
		int len = 0;
		// loop until reaching end
		while (token.type != Token.TYPE_END)
			len += unread();
		// save len
		builder.setDataLength(len);
	}
	
	/**
	 * Parse a character format picture, a's
	 */
	protected void parseAFormat() throws Exception {
		// save properties
		builder.setDataType(3);
		// get length
		int len = 0;
		// loop until reaching end
		while (token.type != Token.TYPE_END)
			len += unread();
		// save len
		builder.setDataLength(len);
	}
	
	/**
	 * Method to print to screen
	 * @param lineIn String to print
	 */
	protected void print(String lineIn) { System.out.println(lineIn); }
	
	/**
	 * Mark the position of current char, underline
	 * @return String picture with underlined position
	 */
	protected String positionMarker() { return lexer.positionMarker(); }
	
	public static void main(String[] args) {
	}
	
	/**
	 * PicParser method to print to stdio
	 * @param message of type Object, 
	 */
	private static void log(Object message) {
		System.out.println("PicParser:" + message);
	}

}
