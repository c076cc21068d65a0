package com.pelrivan.magicgate;

/**
 * An Exception Class which should be thrown by any object or method that 
 * does not succeed in loading configuration.
 */
public class ConfigurationException extends CascadeException
{

	/** Constructor with the exception level and error code
	 * @param level	
	 *         The exception level for logging
	 * @param msgCode
	 *         The code for getting the message template
	 */
	public ConfigurationException(final String level, final String msgCode)
	{
	    // All shorter constructors chain to the four-argument form. Each one formats messages
	    // through MsgHelper and, with a non-null level, logs when it is constructed.
	    this(level, msgCode, null, null);
	}

    /** Constructor with the exception level and error cause.
     *
     * @param level
     * The exception level for logging
     * @param throwable
     * The exception to be wrapped.
     */
    public ConfigurationException(final String level, final Throwable throwable)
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
    public ConfigurationException(final String level, final String msgCode,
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
    public ConfigurationException(final String level, final String msgCode,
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
    public ConfigurationException(final String level, final String msgCode,
                            final String[] formatArgs, final Throwable throwable)
    {
    	// Always uses the logging constructor of CascadeException. No form here suppresses the log
    	// entry.
    	super(level, msgCode, formatArgs, throwable);
    }

}
