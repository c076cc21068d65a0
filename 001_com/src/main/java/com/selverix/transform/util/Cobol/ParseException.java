package com.selverix.transform.util.Cobol;

/**
 * A syntax error found by CobolParser; the message gives the line and column in the copybook.
 */
public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
