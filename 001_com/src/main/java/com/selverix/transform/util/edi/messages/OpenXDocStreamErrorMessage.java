package com.selverix.transform.util.edi.messages;

import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.framework.util.message.Severity;
import com.selverix.transform.util.edi.i18n.EDISplitterMessageResources;

import java.text.MessageFormat;

/**
 * $ MsgCodeStart @ Do not modify or remove these comments!
 * Severity:ERROR/finalizer/codegen
 * $ MsgCodeEnd
 * 
 */

public class OpenXDocStreamErrorMessage extends BaseMessage
{

	// $ MsgCodeStart @ Do not modify or remove these comments!
	/** The message's name */
	public static final String NAME = "OpenXDocStreamError";

	/**
	 * The name of the resource bundle brand that this message is part of
	 */
	public static final String PART_OF = "EDISplitter";

	/** The message's ID */
	public static final String ID = "OpenXDocStreamError(EDISplitter)";

	/** The message's severity */
	public static final Severity SEVERITY = Severity.ERROR;

	/** The argument of this message */
	private final String m_errorMsg;

	/** The names of the arguments */
	private static String[] ARG_NAMES =
	{ "argName" };

	/** Cached short message to enhance performance */
	private String m_shortMessageResult = null;

	// $ MsgCodeEnd

	/**
	 * Create a new instance of the message "OpenXDocStreamError"
	 * 
	 * @param errorMsg
	 */

	public OpenXDocStreamErrorMessage(String errorMsg)
	{
		m_errorMsg = errorMsg;
	}

	/**
	 * @return Returns the errorMsg.
	 */
	public final String getErrorMsg()
	{
		return m_errorMsg;
	}

	public final String formatArg(int argNum)
	{

		String rc = null;
		switch (argNum)
		{
		case 0:
			// Only index 0 exists. A null errorMsg becomes "null", and any other index throws
			// IndexOutOfBoundsException.
			rc = String.valueOf(m_errorMsg);
			break;
		default:
			throw new IndexOutOfBoundsException(String.valueOf(argNum));
		}
		return rc;
	}

	public final int getArgCount()
	{
		// Derived from the length of ARG_NAMES; this must agree with the cases in formatArg.
		return ARG_NAMES.length;
	}

	// $ MsgCodeStart @ Do not modify or remove these comments!

	public final String getId()
	{
		return ID;
	}

	/**
	 * @return Returns the message's severity
	 * @see Severity
	 */
	public final Severity getSeverity()
	{
		return SEVERITY;
	}

	public final boolean isEnabledFor(ISelverixLogger logger)
	{
		// Enabled only when the logger reports error level on for this ID.
		return logger.isErrorEnabled(ID);
	}

	/**
	 * @return Returns the message's name
	 */
	public final String getName()
	{
		return NAME;
	}

	/**
	 * @return Returns the name of the resource bundle brand this message is part of
	 */
	public final String getPartOf()
	{
		return PART_OF;
	}

	public final String getArgName(int i)
	{
		// Throws ArrayIndexOutOfBoundsException for any index except 0.
		return ARG_NAMES[i];
	}

	/**
	 * @return Returns the ID followed by the arguments; cached after the first
	 *         call
	 */
	public final String formatShortMessage()
	{
		// Built once and reused, since m_errorMsg is final. For example, errorMsg "closed" yields
		// "OpenXDocStreamError(EDISplitter), errorMsg=closed".
		if (m_shortMessageResult == null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(ID);
			builder.append(", ");
			builder.append("errorMsg=");
			builder.append(String.valueOf(m_errorMsg));
			m_shortMessageResult = builder.toString();
		}
		return m_shortMessageResult;
	}

	/**
	 * Format a localized message
	 */
	public final String formatLocalizedMessage()
	{
		// Formatted anew on every call, and the result overwrites the inherited
		// m_localizedMessage.
		super.m_localizedMessage = format(m_errorMsg);
		return super.m_localizedMessage;
	}

	/**
	 * @return String Returns a formatted localized message taking into account
	 *         parameters. This message is based on the locale of the default
	 *         locale.
	 */
	public static String format(String errorMsg)
	{
		String message;
		{
			String text = EDISplitterMessageResources
																										.getLocalizedOpenXDocStreamErrorMessageText();
			// errorMsg fills {0} of the MessageFormat pattern. Braces or quotes inside errorMsg
			// are inserted as plain text, not parsed.
			message = MessageFormat.format(text, errorMsg);
		}

		return message;
	}

	public final String getLocalizedHelp()
	{
		return getHelp();
	}

	public static final String getHelp()
	{
		String help;
		{
			help = EDISplitterMessageResources
																											.getLocalizedOpenXDocStreamErrorMessageHelp();
		}
		return help;
	}

	// $ MsgCodeEnd

}
