package com.selverix.transform.parser;

import com.selverix.transform.TransformException;

/**
 * Parser exception.
 */
public class ParserException extends TransformException
{
  /**
   * Error code constants passed to the exception constructors.
   */
  public static final String ERROR_CODE_401_0001 = "401-0001";
  public static final String ERROR_CODE_401_0002 = "401-0002";
  public static final String ERROR_CODE_402_0001 = "402-0001";
  public static final String ERROR_CODE_402_0002 = "402-0002";
  public static final String ERROR_CODE_403_0006 = "403-0006";  
  public static final String ERROR_CODE_403_0007 = "403-0007";  
  public static final String ERROR_CODE_403_0008 = "403-0008";  
  public static final String ERROR_CODE_404_0001 = "404-0001";
  public static final String ERROR_CODE_406_0001 = "406-0001";
  public static final String FUNCTION_INIT_INSTANCE = "function.init.instance";
  public static final String FUNCTION_INIT_ILLEGAL = "function.init.illegal";
  public static final String FUNCTION_INIT_CLASS_NOT_FOUND = "function.init.classNotFound";
  public static final String FUNCTION_INIT_NO_CLASS_DEF = "function.init.noClassDef";
  public static final String PARSER_INIT_INSTANCE = "parser.init.instance";
  public static final String PARSER_INIT_ILLEGAL = "parser.init.illegal";
  public static final String PARSER_INIT_CLASS_NOT_FOUND = "parser.init.classNotFound";
  public static final String PARSER_INIT_NO_CLASS_DEF = "parser.init.noClassDef";
  public static final String IDOC_INPUT_LENGTH_INVALID = "transform.msg.idoc.idocInputLengthInvalid";
  public static final String ERROR_CODE_405_0001 = "405-0001";
  public static final String ERROR_CODE_405_0002 = "405-0002";
  public static final String ERROR_CODE_405_0003 = "405-0003";
  public static final String ERROR_CODE_405_0004 = "405-0004";
  public static final String ERROR_CODE_405_0005 = "405-0005";
  public static final String ERROR_CODE_405_0006 = "405-0006";
  public static final String ERROR_CODE_405_0007 = "405-0007";

  /**
   * Create a new <code>ParserException</code>.
   * @param level Level of the message.
   * @param errorCode Error code of the message.
   */
  public ParserException(String level, String errorCode)
  {
    this(level, errorCode, null, null);
  }

  /**
   * Create a Transformation <code>ParserException</code>.
   * @param level Level of the message.
   * @param cause Exception that caused the error.
   */
  public ParserException(String level, Exception cause)
  {
    this(level, null, null, cause);
  }

  /**
   * Create a <code>ParserException</code>.
   * @param level Level of the message.
   * @param errorCode Error code of the message.
   * @param args Arguments of the error message.
   */
  public ParserException(String level, String errorCode, String[] args)
  {
    this(level, errorCode, args, null);
  }

  /**
   * Create a <code>ParserException</code>.
   * @param level Level of the message.
   * @param errorCode Error code of the message.
   * @param cause Exception that caused the error.
   */
  public ParserException(String level, String errorCode, Throwable cause)
  {
    this(level, errorCode, null, cause);
  }

  /**
   * Create a <code>ParserException</code>.
   * @param level Level of the message.
   * @param errorCode Error code of the message.
   * @param args Arguments of the error message.
   * @param cause Exception that caused the error.
   */
  public ParserException(String level, String errorCode, String[] args, Throwable cause)
  {
    // All constructors except the message-only one end here with level, code, arguments and cause.
    super(level, errorCode, args, cause);
  }

  /**
   * Creates a license error carrying the given message.
   */
  public ParserException(String message)
  {
    // The message-only constructor sets its fields directly, with the LICENSE_ERROR level and no
    // error code or arguments, and uses the parent's no-argument constructor.
    this.level="LICENSE_ERROR";
    this.message = message;
    this.displayMessage = message;
  }
}
