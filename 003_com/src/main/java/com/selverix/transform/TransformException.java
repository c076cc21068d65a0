/*
 * Base checked exception of the transform engine. It carries a severity level, an error code with
 * arguments, an optional cause, a full message and a display message. Coded constructors format
 * both messages through MessageFormatter and, when a level is given, log at once, so merely
 * creating one writes a log entry; the five-argument form can turn that off.
 */
package com.selverix.transform;

import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.MessageFormatter;

import org.apache.log.Priority;

/**
 * This class represents a global exception object to the Transform.
 * 
 */
public class TransformException extends Exception implements CauseProvider
{
	public static final String LICENSE_ERROR_LEVEL = "LICENSE_ERROR";
	public static final String WARN_LEVEL = "WARN";
	public static final String ERROR_LEVEL = "ERROR";
	public static final String FATAL_LEVEL = "FATAL_ERROR";
	protected Throwable cause;
	protected String level;
	protected String errorCode;
	protected String[] args;
	protected String message;
	protected String displayMessage;

	/**
	 * Consulted only by the five-argument constructor; the four-argument one logs whenever level
	 * is non-null.
	 */
	protected boolean logEnabled = true;

	/**
	 * Leaves every field null and logs nothing; subclasses that set fields themselves start from
	 * here.
	 */
	public TransformException()
	{
	}

	/**
	 * Message-only form: fatal level, with no formatting and no logging.
	 */
	public TransformException(String errorMessage)
	{
		level = FATAL_LEVEL;
		errorCode = null;
		args = null;
		cause = null;
		message = errorMessage;
		displayMessage = errorMessage;
	}

	public TransformException(String level, String errorCode)
	{
		this(level, errorCode, null, null);
	}

	public TransformException(String level, Throwable cause)
	{
		this(level, null, null, cause);
	}

	public TransformException(String level, String errorCode, String[] args)
	{
		this(level, errorCode, args, null);
	}

	public TransformException(String level, String errorCode, Throwable cause)
	{
		this(level, errorCode, null, cause);
	}

	public TransformException(String level, String errorCode, String[] args, Throwable cause)
	{
		// The cause's text is appended to message only, not to displayMessage; e.g. a cause
		// IOException("disk") adds "\ncascade exception: java.io.IOException: disk".
		message = MessageFormatter.format(errorCode, args);
		if (cause != null)
		{
			message =
				new StringBuffer()
					.append(message)
					.append("\ncascade exception: ")
					.append(cause.toString())
					.toString();
		}
		displayMessage = MessageFormatter.formatDisplayMessage(errorCode, args);
		this.cause = cause;
		this.errorCode = errorCode;
		// Fields are assigned before logError runs because logError reads this.level rather than
		// its parameter.
		this.level = level;
		this.args = args;
		if (level != null)
		{
			// Logging happens during construction, so an exception that is created but never
			// thrown is still logged.
			logError(level, errorCode, args, cause);
		}
	}

	public TransformException(
		String level,
		String errorCode,
		String[] args,
		Throwable cause,
		boolean writeLog)
	{
		logEnabled = writeLog;
		message = MessageFormatter.format(errorCode, args);
		if (cause != null)
		{
			message =
				new StringBuffer()
					.append(message)
					.append("\ncascade exception: ")
					.append(cause.toString())
					.toString();
		}
		displayMessage = MessageFormatter.formatDisplayMessage(errorCode, args);
		this.cause = cause;
		this.errorCode = errorCode;
		this.level = level;
		this.args = args;
		if (level != null && logEnabled)
		{
			logError(level, errorCode, args, cause);
		}
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String[] getArgs()
	{
		return args;
	}

	public String getLevel()
	{
		return level;
	}

	/**
	 * The cause is held in this class's own field and never passed to Exception; final keeps
	 * subclasses from changing what is returned.
	 */
	public final Throwable getUnderlying()
	{
		return cause;
	}

	public String getMessage()
	{
		return message;
	}

	public String getDisplayMessage()
	{
		return displayMessage;
	}

	protected synchronized void logError(
		String level,
		String errorCode,
		String[] args,
		Throwable cause)
	{
		// LICENSE_ERROR has no matching priority name, so it is logged as FATAL_ERROR; other
		// levels are looked up by name directly.
		String logLevel = (!TransformException.LICENSE_ERROR_LEVEL.equals(this.level) ? this.level : FATAL_LEVEL);
		LogConfigurator.getLog().logWithCause(
			Priority.getPriorityForName(logLevel),
			MessageFormatter.format(errorCode, args),
			cause);
	}

}
