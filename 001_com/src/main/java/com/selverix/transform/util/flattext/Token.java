package com.selverix.transform.util.flattext;

/**
 * This class is a helper class for Scanner class, the representation of a
 * single token in some flat data. A token has a type and a value.
 * 
 * @see com.selverix.transform.util.flattext.Scanner
 * 
 */
public class Token {

  /**
   * Type codes returned by getType; the scanner and its callers compare against these constants.
   */
  public static final int FIELD_SEPARATOR = 0;
  
  public static final int ESCAPE_CHAR = 1;

  public static final int RECORD_SEPARATOR = 2;

  public static final int CONTENT = 3;

  public static final int EOF = 4;
    
  /**
   * Set by getChar when the string matches none of the three separators.
   */
  public static final int UNKNOWN = -1;

  int m_type;

  /**
   * Stays null for EOF tokens, so getValue returns null and toString prints "4:[null]" for them.
   */
  String m_value;

  /**
   * Default constructor.
   */
  private Token() {
  }
  
  /**
   * Returns a EOF token.
   * @return Token
   */
  static Token getEOF() {
    Token t = new Token();
    t.m_type = EOF;
    
    return t;
  }
  
  /**
   * Returns a token with CONTENT type and the given String as value.
   * @param content the content value
   * @return Token
   */
  static Token getContent(String content) {
    Token t = new Token();
    t.m_type = CONTENT;
    t.m_value = content;
    
    return t;
  }
  
  /**
   * Returns a token with corresponding type and the given String as value.
   * @param ch A delimiter or linefeed or escape char
   * @param fieldSeparator Column separator in flat files
   * @param escapeChar Escape char in flat files
   * @param recSeparator Row separator in flat files
   * @return Token
   */
  static Token getChar(String ch, String fieldSeparator, char escapeChar, String recSeparator) {
    Token t = new Token();

    // The field separator is checked first, so if it equals the record separator the token is
    // always a FIELD_SEPARATOR.
    if (ch.equals(fieldSeparator)) {
      t.m_type = FIELD_SEPARATOR;
    } else if (ch.equals(recSeparator)) {
      t.m_type = RECORD_SEPARATOR;
    } else if (ch.equals(String.valueOf(escapeChar))) {
      t.m_type = ESCAPE_CHAR;
    } else {
      t.m_type = UNKNOWN;
    }
    t.m_value = String.valueOf(ch);
    
    return t;
  }
  
  /**
   * Returns the token type.
   * @return int
   */
  public int getType() {
    return m_type;
  }

  /**
   * Returns the token value.
   * @return String
   */
  public String getValue() {
    return m_value;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return m_type + ":[" + m_value + "]";
  }

  /**
   * Checks whether the current is already EOF.
   * @return TRUE if the current token is EOF, FALSE otherwise.
   */
  public boolean isEOF() {
    return m_type == EOF;
  }
}
