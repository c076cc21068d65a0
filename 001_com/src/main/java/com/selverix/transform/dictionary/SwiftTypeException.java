package com.selverix.transform.dictionary;

import com.selverix.transform.CascadeException;
import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParserException;

/**
 * Exception encountered when type Matching.
 */

public class SwiftTypeException
  extends CascadeException {

  public static final String MSG_TYPE_MATCHING_ERROR = "transform.msg.swift.type.matching.error";
  public static final String MSG_TYPE_MATCHING_MISSING = "transform.msg.swift.type.matching.missing";

  /**
   * Not set by either constructor, so it stays -1 unless assigned directly.
   */
  public int index = -1;

  public SwiftTypeException(String level, String msgCode, String[] formatArgs) {

    super(level, msgCode, formatArgs);
  }

  /**
   * With the three-argument constructor these stay at -1, -1 and 0, and are passed on unchanged by
   * toParserException().
   */
  private int row = -1;
  private int column =-1;
  private int length = 0;

  public SwiftTypeException(String level, String msgCode, String[] formatArgs, int row, int col, int len){
    super(level, msgCode, formatArgs);
    this.row = row;
    column = col;
    length = len;
  }

  /**
   * Render the type exception as a parser exception carrying the row, column and length
   * of the offending text.
   * @return the parser exception.
   */
  public SwiftParserException toParserException(){
    // This exception is passed as the cause. The report level is then set to FATAL_ERROR,
    // independent of the level given here.
    SwiftParserException pex = new SwiftParserException(level, msgCode, formatArgs, this, row, column, length);
    pex.reportLevel("FATAL_ERROR"); // upgrade this to FATAL
    return pex;
  }

  /**
   * Render the type exception as an output exception.
   * @return the output exception.
   */
  public SwiftOutputException toOutputException() {
    return new SwiftOutputException(level, msgCode, formatArgs, this);
  }

}
