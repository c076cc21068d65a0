/*
 * Reports a flat data dictionary that cannot be built: the builder throws it with level "ERROR",
 * the general invalid-dictionary code and one detail text taken from a parser or helper failure or
 * from a formatted message code.
 */
package com.selverix.transform.util.flattext;

import com.selverix.transform.CascadeException;

/**
 * Dicionary invalid exception class
 *
 *
 */
public class InvalidDictionaryException extends CascadeException
{
  /**
   * The builder passes the first code as msgCode and formats the third and fifth into its detail
   * argument.
   */
  public static final String INVALIDICTIONARY_KEY="403-0001";
  public static final String NAME_ERROR_KEY="403-0002";
  public static final String FLATDATADEF_MISSING="403-0003";
  public static final String DICTIONARY_MISSING="403-0004";
  public static final String RECORD_MISSING_KEY="403-0005";
  /**
   *
   * @param level
   * @param msgCode
   */
  public InvalidDictionaryException(String level, String msgCode)
  {
    this(level,msgCode,null,null);
  }

  public InvalidDictionaryException(String level, Throwable throwable)
  {
    this(level,null,null,throwable);
  }

  public InvalidDictionaryException(String level, String msgCode, String[] formatArgs)
  {
    this(level,msgCode,formatArgs,null);
  }

  public InvalidDictionaryException(String level, String msgCode,Throwable throwable)
  {
    this(level,msgCode,null,throwable);
  }

  /**
   * Each shorter constructor ends here, with null for omitted format arguments or cause.
   */
  public InvalidDictionaryException(String level, String msgCode, String[] formatArgs, Throwable throwable)
  {
    super(level,msgCode,formatArgs, throwable);
  }

}
