/*
 * Represents one token of flat-file text: a run of ordinary characters, one of three special
 * characters, or end of input. An instance built with the delimiter, escape and linefeed
 * characters serves as a factory. Its ofWord and ofChar calls return new tokens carrying the same
 * three characters. FlatDataTokenizer keeps one such factory and hands it each word it gathers or
 * each special character it meets. A separate no-argument constructor makes the EOF token that
 * ends a stream.
 */
package com.selverix.transform.util.flatdata;

//******************************************************************************
/**
 * Token read from flatfile data: a word, a special character or EOF.<br>
 */
public class FlatDataToken {
	
	//**************************************************************************
	// Public Constants
	//**************************************************************************
	
	public static final int TYPE_DELIMITER = 0;
	/**
	 * Type codes stored in type; TYPE_UNKNOWN marks a single character that matched none of the
	 * special characters.
	 */
	public static final int TYPE_ESCAPE = 1;
	public static final int TYPE_LINEFEED = 2;
	public static final int TYPE_WORD = 3;
	public static final int TYPE_EOF = 4;
	public static final int TYPE_UNKNOWN = -1;
	
	//**************************************************************************
	// Instance Fields
	//**************************************************************************
	int type;
	char delimiter;
	char escape;
	char linefeed;
	String text;

	//**************************************************************************
	// Class constructor
	//**************************************************************************	
	
	/**
	 * Constructor for the EOF token.
	 */
	public FlatDataToken() {
		super();
		// The EOF token's special characters stay at the char default, so it cannot serve as a
		// factory for classifying input.
		this.type = TYPE_EOF;
		this.text = "EOF";
	}

	/**
	 * Constructor for a token factory with the given special characters.
	 */
	public FlatDataToken(char delimiter, char escape, char linefeed) {
		super();
		this.delimiter = delimiter;
		this.escape = escape;
		this.linefeed = linefeed;
	}

	//**************************************************************************
	// Public Instance Methods
	//**************************************************************************	
	public FlatDataToken ofWord(String words) {
		// The new token copies the factory's characters, so it can itself produce tokens with the
		// same classification.
		FlatDataToken token = new FlatDataToken(this.delimiter, this.escape, this.linefeed);
		token.type = TYPE_WORD;
		token.text = words;
		return token;
	}
	
	public FlatDataToken ofChar(char ch) {
		FlatDataToken token = new FlatDataToken(this.delimiter, this.escape, this.linefeed);
		// The checks run in order delimiter, escape, linefeed, so a character configured for two
		// roles gets the first matching type. With delimiter and escape both set to a double
		// quote, that quote is a TYPE_DELIMITER.
		if (ch == this.delimiter) {
			token.type = TYPE_DELIMITER;
		} else if (ch == this.escape) {
			token.type = TYPE_ESCAPE;
		} else if (ch == this.linefeed) {
			token.type = TYPE_LINEFEED;
		} else {
			token.type = TYPE_UNKNOWN;
		}
		// The text always holds the single character, whatever type it got.
		token.text = String.valueOf(ch);
		return token;
	}
	
	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
	
	/**
	 * Unknown tokens print as UNKNOWN:[x]; the rest print the numeric type, so a word abc prints
	 * as 3:[abc] and EOF as 4:[EOF].
	 */
	public String toString() {
		if (this.type == TYPE_UNKNOWN){
			return ("UNKNOWN:[" + text + "]");
		} else {
			return (type + ":[" + text + "]");
		}
	} 	
	
	public boolean isWord() {
		if (this.type == TYPE_WORD) {
			return true;
		}
		return false;
	}	
	
	public boolean isLinefeed() {
		if (this.type == TYPE_LINEFEED) {
			return true;
		}
		return false;
	}		
	
	public boolean isEof() {
		if (this.type == TYPE_EOF) {
			return true;
		}
		return false;
	}	
	
	
}
