package com.selverix.transform.util.Cobol;

import com.selverix.transform.CascadeException;

/**
 * Copybook parser is encounter an exception
 *
 */
public class CopybookException extends CascadeException {
  /**
   * Field name in copybook and xml template is not match
   */
  public static final String MERGE_FIELD_MISSING_ERROR =    "602-0001";

  /**
   * root node of copybook and xml template is not match
   */
  public static final String ROOT_NODE_NOT_MATCH_ERROR =    "602-0002";

  /**
   * Message code for this exception; each code is passed as msgCode to the constructors below.
   */
  public static final String INTEGER_EXPECTED_ERROR=        "602-0003";

  public CopybookException(String severity, String msgCode) {
    // All constructors delegate to the four-argument one, and the arguments left out are passed as
    // null.
    this(severity, msgCode, (String[]) null, null);
  }

  /**
   * No message code is passed here, so only the wrapped exception identifies the error.
   */
  public CopybookException(String severity, Exception throwable) {
    this(severity, null, (String[]) null, throwable);

  }

  public CopybookException(String severity, String msgCode, String[] formatArgs) {
    this(severity, msgCode, formatArgs, null);

  }

  public CopybookException(String severity, String msgCode, Throwable throwable) {
    this(severity, msgCode, (String[]) null, throwable);

  }

  /**
   * formatArgs fill the placeholders of the message for msgCode, e.g. the two mismatched root
   * names for ROOT_NODE_NOT_MATCH_ERROR.
   */
  public CopybookException(String severity, String msgCode, String[] formatArgs, Throwable throwable) {
    super(severity, msgCode, formatArgs, throwable);

  }
}
