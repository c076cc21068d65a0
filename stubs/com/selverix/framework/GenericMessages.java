/* Stand-in for the generic messages of the maker's component framework (not available): plain
 * texts issued at a level through an ISelverixLogger when that level is enabled. */
package com.selverix.framework;

import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.framework.util.message.Severity;

public final class GenericMessages
{
	/** The id under which the info and error levels of these messages are tested. */
	public static final String ID = "Generic";

	private GenericMessages()
	{
	}

	public static boolean testConfig(ISelverixLogger logger)
	{
		return logger.isDebugEnabled();
	}

	public static void issueConfig(ISelverixLogger logger, String text)
	{
		if (testConfig(logger))
		{
			logger.log(format(Severity.CONFIG, text, null));
		}
	}

	public static void issueDebug(ISelverixLogger logger, String text)
	{
		issueDebug(logger, text, null);
	}

	public static void issueDebug(ISelverixLogger logger, String text, Throwable relatedException)
	{
		if (logger.isDebugEnabled())
		{
			logger.log(format(Severity.DEBUG, text, relatedException));
		}
	}

	public static void issueInfo(ISelverixLogger logger, String text)
	{
		issueInfo(logger, text, null);
	}

	public static void issueInfo(ISelverixLogger logger, String text, Throwable relatedException)
	{
		if (logger.isInfoEnabled(ID))
		{
			logger.log(format(Severity.INFO, text, relatedException));
		}
	}

	public static void issueWarning(ISelverixLogger logger, String text)
	{
		issueWarning(logger, text, null);
	}

	public static void issueWarning(ISelverixLogger logger, String text, Throwable relatedException)
	{
		if (logger.isInfoEnabled(ID))
		{
			logger.log(format(Severity.WARNING, text, relatedException));
		}
	}

	public static void issueError(ISelverixLogger logger, String text)
	{
		issueError(logger, text, null);
	}

	public static void issueError(ISelverixLogger logger, String text, Throwable relatedException)
	{
		if (logger.isErrorEnabled(ID))
		{
			logger.log(format(Severity.ERROR, text, relatedException));
		}
	}

	public static void issueFatal(ISelverixLogger logger, String text)
	{
		issueFatal(logger, text, null);
	}

	public static void issueFatal(ISelverixLogger logger, String text, Throwable relatedException)
	{
		// Fatal entries are written whatever the logger's levels are.
		logger.log(format(Severity.FATAL, text, relatedException));
	}

	private static String format(Severity severity, String text, Throwable relatedException)
	{
		String msg = severity + ": " + text;
		if (relatedException != null)
		{
			msg = msg + "\n" + relatedException.toString();
		}
		return msg;
	}
}
