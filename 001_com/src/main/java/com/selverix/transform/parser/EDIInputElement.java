package com.selverix.transform.parser;

import com.selverix.transform.util.EDIToolkit;

/**
 * A helper class that groups a value and position for X12 and EDIFACT parsers.
 */

public class EDIInputElement {
  
  public String value;
  public int position;
  public int lineNo;
  public char escapeMark;
  
  public EDIInputElement(char escapeMark, String value, int position, int lineNo) {
    this.position = position + 1;
    this.lineNo = lineNo;
    this.value = value;
    this.escapeMark = escapeMark;
  }
  
  public String getValue() {
    if (escapeMark != '\u0000') {
      return EDIToolkit.clearEscapeMarks(escapeMark, value);
    } else {
      return value;
    }
  }
  
  public String toString() {
    return (new StringBuffer())
    	.append( getValue() )
    	.append("(")
    	.append( position )
    	.append( ")" )
    	.toString();
  }
}
