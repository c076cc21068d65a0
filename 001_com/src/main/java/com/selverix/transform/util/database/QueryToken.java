/*
 * Holds one token from QueryScanner as a type code and its text. The no-argument constructor
 * builds the EOF marker, the char constructor maps backslash, dollar and the two curly braces to
 * their codes and anything else to UNKNOWN, and the String constructor always yields WORD.
 */
package com.selverix.transform.util.database;

public class QueryToken {
  public static final int BACK_SLASH = 0;
  public static final int DOLLAR = 1;
  public static final int LEFT_BRACKET = 2;
  public static final int RIGHT_BRACKET = 3;
  public static final int WORD = 4;
  public static final int EOF = 5;
  public static final int UNKNOWN = 6;

  private int type;
  private String value;

  public QueryToken() {
    type = EOF;
    value = "eof";
  }

  public QueryToken(char ch) {
    switch (ch) {
    case '\\':
      type = BACK_SLASH;
      break;
    case '$':
      type = DOLLAR;
      break;
    case '{':
      type = LEFT_BRACKET;
      break;
    case '}':
      type = RIGHT_BRACKET;
      break;
    default:
      type = UNKNOWN;
    }

    value = String.valueOf(ch);
  }

  public QueryToken(String word) {
    value = word;
    type = WORD;
  }

  public int getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  public String toString() {
    // Only UNKNOWN is tagged, so every other token prints as its plain text.
    if (type == UNKNOWN) {
      return "UNKNOWN:" + value;
    } else {
      return value;
    }
  }

  public boolean isWord() {
    return (type == WORD);
  }

  public boolean isEOF() {
    return (type == EOF);
  }
}
