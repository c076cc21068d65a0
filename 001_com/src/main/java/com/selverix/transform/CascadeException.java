package com.selverix.transform;

import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.MsgHelper;

import java.util.Collection;

import org.apache.log.Priority;

/**
 * Carries a message code, a level, format arguments and an optional cause. Every constructor that
 * goes through the five-argument form logs at construction time when the level is non-null and
 * wlog is true.
 */
public class CascadeException extends Exception implements CascadeThrowable {
	/**
	 * This is a master switch no logging is done when this is turned on.
	 */
	public static boolean m_neverLog = false;

	/**
	 * License error
	 */
	public static final String LICENSE_LEVEL             = "LICENSE_ERROR"; 
			
	/**
	 * Warning level error.
	 */
	public static final String WARN_LEVEL                = "WARN";

	/**
	 * General error.
	 */
	public static final String ERROR_LEVEL               = "ERROR";

	/**
	 * Irrecoverable error.
	 */
	public static final String FATAL_ERROR_LEVEL         = "FATAL_ERROR";

	/**
	 * Error code - raised.
	 */
	protected String msgCode;

	/**
	 * Exception formatting arguments.
	 */
	protected String[] formatArgs;

	/**
	 * Error level - only for logging.
	 */
	protected String level;

	/**
	 * Trace throwable - if one was passed in.
	 */
	protected Throwable throwable;

	/**
	 * Whether the error is written to the log.
	 */
	protected boolean writeLog = true;

	/**
	 * Log message.
	 */
	protected String detailMessage;

	/**
	 * User message.
	 */
	protected String displayMessage;

	/**
	 * Default Constructor.
	 */
	public CascadeException()
	{
	}

	/**
	 * A Constructor.
	 */
	public CascadeException( String errorMessage ){
		super();
		// Fatal level is recorded but nothing is logged, and msgCode stays null; the message is
		// used as given rather than looked up by code.
		level = CascadeException.FATAL_ERROR_LEVEL;
		displayMessage = errorMessage;
		detailMessage = errorMessage;
	}

	/**
	 * Construct a Cascade Exception with error code and error level.
	 *
	 * @param level the level of this CascadeException.
	 * @param msgCode the common error code of this CascadeException.
	 */
	public CascadeException( String level, String msgCode )
	{
		// Ends in the five-argument constructor with wlog true, so this logs as soon as it is
		// built.
		this( level, msgCode, null, null );
	}

	/**
	 * Construct a Cascade Exception with error level and throwable.
	 *
	 * @param level the level of this CascadeException.
	 * @param throwable trace of this CascadeException.
	 */
	public CascadeException( String level, Throwable throwable )
	{
		// msgCode is null here, so both messages come from MsgHelper with a null code.
		this( level, null, null, throwable );
	}

	/**
	 * Construct a Cascade Exception with error code, error level and format Args.
	 *
	 * @param level the level of this CascadeException.
	 * @param msgCode the common error code of this CascadeException.
	 * @param formatArgs the arguments to be applied in displaying/logging of this CascadeException.
	 */
	public CascadeException( String level, String msgCode, String[] formatArgs )
	{
		this( level, msgCode, formatArgs, null );
	}

	/**
	 * Construct a Cascade Exception with error code, error level and Throwable.
	 *
	 * @param level the level of this CascadeException.
	 * @param msgCode the common error code of this CascadeException.
	 * @param throwable trace - the Throwable of this CascadeException.
	 *           This may be null if the cause of this error is not any other Throwable.
	 */
	public CascadeException( String level, String msgCode, Throwable throwable )
	{
		this( level, msgCode, null, throwable );
	}

	/**
	 * Construct a Cascade Exception with error code, error level and format Args.
	 *
	 * @param level the level of this CascadeException.
	 * @param msgCode the common error code of this CascadeException.
	 * @param formatArgs the arguments to be applied in displaying/logging of this CascadeException.
	 * @param throwable trace - the Throwable of this CascadeException.
	 *           This may be null if the cause of this error is not any other Throwable.
	 */
	public CascadeException( String level, String msgCode, String[] formatArgs,
	                         Throwable throwable )
	{
		this( level, msgCode, formatArgs, throwable, true );
	}


	/**
	 * Construct a Cascade Exception with error code, error level  and format Args.
	 *
	 * @param level the level of this CascadeException.
	 * @param msgCode the common error code of this CascadeException.
	 * @param formatArgs the arguments to be applied in displaying/logging of this CascadeException.
	 * @param throwable trace - the Throwable of this CascadeException.
	 *           This may be null if the cause of this error is not any other Throwable.
     * @param wlog the write log flag.
     */
	public CascadeException( String level, String msgCode, String[] formatArgs,
	                         Throwable throwable, boolean wlog)
	{
		// Fields are assigned before log() at the end because logging reads level and
		// detailMessage.
		this.writeLog = wlog;
		this.detailMessage = MsgHelper.getLogMsg( msgCode, formatArgs );
		this.displayMessage = MsgHelper.getDisplayMsg( msgCode , formatArgs);
		if ( throwable != null )
		{
			// initCause may only be called once per Throwable; the no-argument super constructor
			// has not set a cause, so this first call succeeds.
			initCause( throwable );
			this.throwable = throwable;
		}

		this.msgCode = msgCode;
		this.level = level;
		this.formatArgs = formatArgs;

        // wlog false or a null level skips logging entirely; m_neverLog is checked later, inside
        // logException.
        if ((level != null) && writeLog)
        {
            log();
        }
    }

	/**
	 * Get the error code of this CascadeException
	 * or if none null.
	 *
	 * @return The error code of this CascadeException
	 */
	public String getErrorCode()
	{
		return msgCode;
	}

	/**
	 * Get the format Arguments of the error code of this CascadeException
	 * or if none null.
	 *
	 * @return The format Arguments of the error code of this CascadeException
	 */
	public String[] getformatArguments()
	{
		return formatArgs;
	}

	/**
	 * Get the level of this CascadeException.
	 *
	 * @return The level of this CascadeException.
	 */
	public String getErrorLevel()
	{
		return level;
	}

	/**
	 * @see CascadeThrowable#getTrace( )
	 **/
	public final Throwable getTrace()
	{
		return throwable;
	}

	/**
	 * @see Throwable#getMessage( )
	 */
	public String getMessage()
	{
		// Returns the looked-up log text, not the Throwable's own message; null after the
		// no-argument constructor.
		return detailMessage;
	}

	/**
	 * Get the display message.
	 *
	 * @return the display message.
	 */
	public String getDisplayMessage(){
		return displayMessage;
	}

	/**
	 * Get error locators for canvas error display.
	 *
	 * @return Collection of error locators, or null if exception not source-related
	 */
	public Collection getErrorLocators() {
		// Always null here; callers must handle null.
		return null;
	}

	/**
	 * Log the error log message through the configured logger.
	 */
	protected synchronized void logException()
	{
		// A static switch that silences logging for every instance at once.
		if ( CascadeException.m_neverLog )
		{
			return ;
		}

		String logLevel = level;

		// The license level is logged at fatal priority; the other level strings are passed to
		// LogKit as priority names.
		if ( CascadeException.LICENSE_LEVEL.equals(logLevel))
		{
			logLevel = CascadeException.FATAL_ERROR_LEVEL;
		}

		Priority priority = Priority.getPriorityForName(logLevel);

		LogInterface logger = LoggerFactory.getLogger();
        // Passing this as the throwable puts the exception's own stack trace in the log.
        logger.log(priority, detailMessage, this);
	}
	/**
	 * Log the error log message through the configured logger.
	 */
	private void log()
	{
        logException();
	}

}
