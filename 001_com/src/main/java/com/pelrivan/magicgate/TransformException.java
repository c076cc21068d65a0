package com.pelrivan.magicgate;

/**
 * An Exception Class which should be thrown type specific error trying to transform.  Usually
 * the error code of TransformException will be:
 *  300-0002 - input data case is not correct
 *  300-0003 - exception thrown when initialize transformer.  Transformer might not have a 
 *  valid setup.
 */
public class TransformException extends CascadeException
{
	
  /** exception thrown when attempting to parse a case that
   * does not have the expected format
   */ 
  public final static String INPUT_FORMAT_ERROR_KEY = "300-0002";
  
  /**
   * Passed as msgCode and resolved through MsgHelper, like the other message codes.
   */
  public final static String SOURCE_SETUP_ERROR     = "300-0003";
    
  /** Constructor with the exception level and error code
   * @param level 
   *         The exception level for logging
   * @param msgCode
   *         The code for getting the message template
   */
  public TransformException(final String level, final String msgCode)
  {
      // Chains to the four-argument form. Every constructor therefore formats messages through
      // MsgHelper and logs at once when level is non-null.
      this(level, msgCode, null, null);
  }

    /** Constructor with the exception level and error cause.
     *
     * @param level
     * The exception level for logging
     * @param throwable
     * The exception to be wrapped.
     */
    public TransformException(final String level, final Throwable throwable)
    {
        // Passes a null message code. The cause text is still appended to the detail message.
        this(level, null, null, throwable);
    }

    /** Constructor with the exception level, error code and message parameters.
     *
     * @param level
     * The exception level for logging
     * @param msgCode
     * error code
     * @param formatArgs
     * message parameter argument to embed within the error message text
     */
    public TransformException(final String level, final String msgCode,
                            final String[] formatArgs)
    {
        this(level, msgCode, formatArgs, null);
    }

    /** Constructor with the exception level, error code, message parameters and
     * exception cause.
     *
     * @param level
     * The exception level for logging
     * @param msgCode
     * error code
     * @param throwable
     * The exception to be wrapped.
     */
    public TransformException(final String level, final String msgCode,
                            final Throwable throwable)
    {
        this(level, msgCode, null, throwable);
    }

    /**
     * Constructor with the exception level, error code, message parameters and
     * exception cause.
     *
     * @param level
     * The exception level for logging
     * @param msgCode
     * error code
     * @param formatArgs
     * message parameter argument to embed within the error message text
     * @param throwable
     * The exception to be wrapped.
     */
    public TransformException(final String level, final String msgCode,
                            final String[] formatArgs, final Throwable throwable)
    {
        // The level string selects the log priority by name. The names defined for this are
        // WARN_LEVEL, ERROR_LEVEL and FATAL_ERROR_LEVEL in CascadeException.
        super(level, msgCode, formatArgs, throwable);
    }
}
