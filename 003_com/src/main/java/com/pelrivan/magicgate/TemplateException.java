package com.pelrivan.magicgate;

/**
 *  Template Exception
 */
public class TemplateException extends TransformException {
  /**
   *  Constructor for the TemplateException object
   *
   *@param  level      level
   *@param  msgKey     msgKey
   */
  public TemplateException(String level, String msgKey) {
    // As in TransformException, a non-null level makes construction log the exception.
    this(level, msgKey, null, null);
  }


  /**
   *  Constructor for the TemplateException object
   *
   *@param  level  level
   *@param  cause  cause
   */
  public TemplateException(String level, Throwable cause) {
    this(level, null, null, cause);
  }


  /**
   *  Constructor for the TemplateException object
   *
   *@param  level      level
   *@param  msgKey     msgKey
   *@param  arguments  arguments
   */
  public TemplateException(String level, String msgKey, String[] arguments) {
    this(level, msgKey, arguments, null);
  }


  /**
   *  Constructor for the TemplateException object
   *
   *@param  level   level
   *@param  msgKey  msgKey
   *@param  cause   cause
   */
  public TemplateException(String level, String msgKey, Throwable cause) {
    this(level, msgKey, null, cause);
  }


  /**
   *  Constructor for the TemplateException object
   *
   *@param  level      level
   *@param  msgKey     msgKey
   *@param  arguments  arguments
   *@param  cause      cause
   */
  public TemplateException(String level, String msgKey, String[] arguments, Throwable cause) {
    // All constructors end here. TransformGateway.compile declares this type.
    super(level, msgKey, arguments, cause);
  }
}
