/*
 * Output exception raised with one of the value codes below as its message code.
 */
package com.selverix.transform.util.flattext;

import com.selverix.transform.kernel.output.OutputException;

/**
 * Invalid value exception
 */
public class InvalidValueException extends OutputException
{
  /**
   * Codes passed as msgCode; format arguments fill the message, and a cause may ride along.
   */
  public static final String VALUE_NOT_MATCH_ERROR_KEY="503-0003";
  public static final String VALUE_LENGTH_ERROR_KEY="503-0004";
  public static final String FIELD_MISSING_ERROR_KEY="503-0005";

  public InvalidValueException(String level, String msgCode)
  {
    this(level,msgCode,null,null);
  }

  public InvalidValueException(String level, Throwable throwable)
  {
    this(level,null,null,throwable);
  }

  public InvalidValueException(String level, String msgCode, String[] formatArgs)
  {
    this(level,msgCode,formatArgs,null);
  }

  public InvalidValueException(String level, String msgCode,Throwable throwable)
  {
    this(level,msgCode,null,throwable);
  }

  /**
   * Every shorter constructor delegates here, passing null for whatever its caller leaves out,
   * before handing all four to OutputException.
   */
  public InvalidValueException(String level, String msgCode, String[] formatArgs, Throwable throwable)
  {
    super(level,msgCode,formatArgs, throwable);
  }
}
