/*
 * Splits a type expression's text into a flat list of tokens in one left-to-right pass over its
 * bytes, so a parser can work with token kinds instead of characters. tokenize is the only way to
 * build a token. Each token keeps its kind, its value as a number, a byte or text, the byte offset
 * where it starts, and the expression it came from. Digit runs, the three fixed markers, single
 * operator, type and bracket bytes, separators and leftover bytes each map to one kind. The
 * getters and toString only read these fields.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lexical token of a type expression.
 */
public class TypeToken {

  /**
   * Compared with single bytes of the expression in tokenize's switch, so matching is by exact
   * byte value and therefore case-sensitive.
   */
  public static final byte STAR = 42;
  public static final byte BANG = 33;
  public static final byte DASH = 45;
  public static final byte LETTER_N = 110;
  public static final byte LETTER_D = 100;
  public static final byte LETTER_H = 104;
  public static final byte LETTER_A = 97;
  public static final byte LETTER_C = 99;
  public static final byte LETTER_E = 101;
  public static final byte LETTER_X = 120;
  public static final byte LETTER_Y = 121;
  public static final byte LETTER_Z = 122;
  public static final byte OPEN_BRACKET = 91;
  public static final byte CLOSE_BRACKET = 93;
  public static final byte COLON = 58;
  public static final byte SLASH = 47;

  /**
   * Multi-character markers are tried at each position after digits and before single bytes, so a
   * marker becomes one token rather than a bracket token followed by others.
   */
  public static final String NUMERIC_MARK = "[N]";
  public static final String CRLF_MARK = "CRLF";
  public static final String ISIN_MARK = "ISIN";


  /**
   * Kind codes double as indexes into TOKEN_NAMES, so the two lists must stay in the same order.
   */
  static final int TOKEN_NUMBER = 0;
  static final int TOKEN_OPERATOR = 1; // ! * -
  static final int TOKEN_TYPE = 2; // n,a,x,...
  static final int TOKEN_OPTION0 = 3; // [
  static final int TOKEN_OPTION1 = 4; // ]
  static final int TOKEN_SIGN = 5; // [N]
  static final int TOKEN_CRLF = 6; // CRLF
  static final int TOKEN_ISIN = 7; // ISIN
  static final int TOKEN_SEPARATOR = 8; // / or :
  static final int TOKEN_CONSTANT = 9; // A constant sequence in the type expression

  private static final String[] TOKEN_NAMES = { // The textual representation of the tokens
      "NUMBER"
      , "OPERATOR"
      , "TYPE"
      , "OPTION0"
      , "OPTION1"
      , "SIGN"
      , "CRLF"
      , "ISIN"
      , "SEPARATOR"
      , "CONSTANT"
  };

  private int kind;

  private int intValue;
  private byte byteValue;
  private String text;
  private TypeExpression typeExpr;
  /**
   * Byte offset in the expression text where the token starts; merged separators and constants
   * keep the offset of their first byte.
   */
  private int position;


  /**
   * One constructor per value form; only the int and byte forms derive text from the value.
   */
  private TypeToken(int type, int intValue, int indexType, TypeExpression typeExpr){
    kind = type;
    this.intValue = intValue;
    position = indexType;
    // Number tokens also carry their decimal text, e.g. value 35 gives "35".
    text = intValue + "";
    this.typeExpr = typeExpr;
  }

  private TypeToken(int type, byte byteValue, int indexType, TypeExpression typeExpr){
    kind = type;
    this.byteValue = byteValue;
    position = indexType;
    text = (char)byteValue + "";
    this.typeExpr = typeExpr;
  }

  private TypeToken(int type, String strValue, int indexType, TypeExpression typeExpr){
    kind = type;
    text = strValue;
    position = indexType;
    this.typeExpr = typeExpr;
  }


  /**
   * Construct a TypeToken instance for each lexical element required in the parse of the given
   * type expression.
   * @param typeExpr the type expression to tokenize.
   * @return a list of TypeTokens.
   */
  public static List tokenize(TypeExpression typeExpr) {
    String text = typeExpr.getType();
    List tokens = new ArrayList();
    byte[] bytes = text.getBytes();
    int len = bytes.length;

    // Each branch leaves n on the last byte of its token, so the loop's n++ lands on the first
    // byte of the next one.
    for(int n = 0; n <len; n++){

      int intValue = 0;
      int m;
      for(m = n; m < len && '0' <= bytes[m] && bytes[m] <= '9'; m++){
        intValue = intValue * 10 + (bytes[m] -'0');
      }
      // A digit run of value zero, such as "0" or "00", is kept as its digits in a CONSTANT, so
      // only positive counts become NUMBER tokens; "12a" gives NUMBER 12 then a TYPE token.
      if(m > n){
        if(intValue > 0) {
          tokens.add(new TypeToken(TOKEN_NUMBER, intValue, n, typeExpr));
        } else {
          tokens.add(new TypeToken(TOKEN_CONSTANT, new String(bytes, n, m-n), n, typeExpr));
        }
        n = m - 1;
      }
      else if (text.regionMatches(n, NUMERIC_MARK, 0, NUMERIC_MARK.length())) {
        tokens.add(new TypeToken(TOKEN_SIGN, NUMERIC_MARK, n, typeExpr));
        n += NUMERIC_MARK.length() - 1;
      }
      else if (text.regionMatches(n, CRLF_MARK, 0, CRLF_MARK.length())) {
        tokens.add(new TypeToken(TOKEN_CRLF, CRLF_MARK, n, typeExpr));
        n += CRLF_MARK.length() - 1;
      }
      else if (text.regionMatches(n, ISIN_MARK, 0, ISIN_MARK.length())) {
        tokens.add(new TypeToken(TOKEN_ISIN, ISIN_MARK, n, typeExpr));
        n += ISIN_MARK.length() - 1;
      }
      else {
        // Every remaining case consumes exactly one byte; strValue is its one-character text, used
        // by the bracket, separator and constant cases.
        String strValue = new String(bytes, n, 1);
        switch(bytes[n]){
          case STAR:
            // Fall through.
          case BANG:
            // Fall through.
          case DASH:
            tokens.add(new TypeToken(TOKEN_OPERATOR, bytes[n], n, typeExpr));
            break;

          case LETTER_N:
            // Fall through.
          case LETTER_D:
          case LETTER_H:
          case LETTER_A:
          case LETTER_C:
          case LETTER_E:
          case LETTER_X:
          case LETTER_Y:
          case LETTER_Z:
            tokens.add(new TypeToken(TOKEN_TYPE, bytes[n], n, typeExpr));
            break;

          case OPEN_BRACKET:
            tokens.add(new TypeToken(TOKEN_OPTION0, strValue, n, typeExpr));
            break;

          case CLOSE_BRACKET:
            tokens.add(new TypeToken(TOKEN_OPTION1, strValue, n, typeExpr));
            break;

          // Consecutive separators are combined into one token.
          case SLASH:
            // Fall through.
          case COLON:
            // Check whether the previous token is already a separator.
            if(tokens.size() > 0){
              TypeToken token = (TypeToken) tokens.get(tokens.size()-1);
              if(token.kind == TOKEN_SEPARATOR){
                token.text = token.text + strValue;
                break;  // Don't leave it as a separate token.
              }
            }
            // Reached only when the previous token is not a separator, so "/:" after a type token
            // yields a single SEPARATOR with text "/:".
            tokens.add(new TypeToken(TOKEN_SEPARATOR, strValue, n, typeExpr));
            break;

          default:
            // Any byte not handled above extends a preceding CONSTANT and otherwise starts a new
            // one; a digit after a constant still starts its own token, because the digit scan
            // runs first.
            if(tokens.size() > 0){
              TypeToken token = (TypeToken) tokens.get(tokens.size()-1);
              if(token.kind == TOKEN_CONSTANT){
                token.text = token.text + strValue; // Append to constant and move on
                break; // Don't leave it as a separate token.
              }
            }
            tokens.add(new TypeToken(TOKEN_CONSTANT, strValue, n, typeExpr));
        }
      }
    }
    return tokens;
  }

  public int getKind() {
    return kind;
  }

  public int getIntValue() {
    return intValue;
  }

  public byte getByteValue() {
    return byteValue;
  }

  public String getText() {
    return text;
  }

  public int getPosition() {
    return position;
  }

  public TypeExpression getTypeExpr() {
    return typeExpr;
  }

  @Override
  public String toString() {
    // Only number, operator, type, separator and constant tokens show their value; the other kinds
    // print just their name.
    StringBuffer sb = new StringBuffer(TOKEN_NAMES[kind]);
    if(kind == TOKEN_NUMBER){
      sb.append(" - ").append(intValue);
    }
    else if (kind == TOKEN_OPERATOR || kind == TOKEN_TYPE){
      sb.append(" - ").append((char)byteValue);
    }
    else if (kind == TOKEN_SEPARATOR || kind == TOKEN_CONSTANT){
      sb.append(" - ").append(text);
    }
    return sb.toString();
  }

  /**
   * One line per token, each ended by a newline, for tracing what tokenize produced.
   */
  public static String toDebugString(List tokens) {
    StringBuffer sb = new StringBuffer();
    for(Iterator iter = tokens.iterator(); iter.hasNext();) {
      TypeToken token = (TypeToken) iter.next();
      sb.append(token.toString()).append('\n');
    }
    return sb.toString();
  }

}
