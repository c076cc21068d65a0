package com.pelrivan.magicgate;

/**
 *  Exception raised while validating a transform
 */
public class ValidationException2 extends TransformException {
  /**
   * These are plain code strings. The constructors below never read them.
   */
  final public static String ERROR_CODE_0002 = "300-0002";
  final public static String ERROR_CODE_0003 = "300-0003";
  /**
   *  Constructor for the ValidationException2 object
   *
   *@param  level       level
   *@param  msgKey      msgKey
   */
  public ValidationException2(String level, String msgKey) {
    // Every constructor funnels into the four-argument one. So a non-null level makes the
    // exception log itself while it is being constructed.
    this(level, msgKey, null, null);
  }


  /**
   *  Constructor for the ValidationException2 object
   *
   *@param  level  level
   *@param  cause  cause
   */
  public ValidationException2(String level, Throwable cause) {
    // The message key and arguments reach the formatter as null. The cause text is still appended
    // to getMessage.
    this(level, null, null, cause);
  }


  /**
   *  Constructor for the ValidationException2 object
   *
   *@param  level       level
   *@param  msgKey      msgKey
   *@param  arguments   arguments
   */
  public ValidationException2(String level, String msgKey, String[] arguments) {
    this(level, msgKey, arguments, null);
  }


  /**
   *  Constructor for the ValidationException2 object
   *
   *@param  level       level
   *@param  msgKey      msgKey
   *@param  cause       cause
   */
  public ValidationException2(String level, String msgKey, Throwable cause) {
    this(level, msgKey, null, cause);
  }


  /**
   *  Constructor for the ValidationException2 object
   *
   *@param  level       level
   *@param  msgKey      msgKey
   *@param  arguments   arguments
   *@param  cause       cause
   */
  public ValidationException2(String level, String msgKey, String[] arguments, Throwable cause) {
    super(level, msgKey, arguments, cause);
  }
}
