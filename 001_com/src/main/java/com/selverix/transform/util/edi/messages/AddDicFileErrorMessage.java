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

public class AddDicFileErrorMessage extends BaseMessage
{

	// $ MsgCodeStart @ Do not modify or remove these comments!
	/** The message's name */
	public static final String NAME = "AddDicFileError";

	/**
	 * The name of the resource bundle brand that this message is part of
	 */
	public static final String PART_OF = "EDISplitter";

	/** The message's ID */
	public static final String ID = "AddDicFileError(EDISplitter)";

	/** The message's severity */
	public static final Severity SEVERITY = Severity.ERROR;

	/** The argument of this message */
	private final String m_fileName;

	/** The names of the arguments */
	private static String[] ARG_NAMES =
	{ "argName" };

	/** Cached short message to enhance performance */
	private String m_shortMessageResult = null;

	// $ MsgCodeEnd

	/**
	 * Create a new instance of the message "AddDicFileError"
	 * 
	 * @param fileName
	 */

	public AddDicFileErrorMessage(String fileName)
	{
		m_fileName = fileName;
	}

	/**
	 * @return Returns the fileName.
	 */
	public final String getFileName()
	{
		return m_fileName;
	}

	public final String formatArg(int argNum)
	{

		String rc = null;
		switch (argNum)
		{
		case 0:
			// A null fileName is shown as "null" rather than failing. Indexes other than 0 throw
			// IndexOutOfBoundsException.
			rc = String.valueOf(m_fileName);
			break;
		default:
			throw new IndexOutOfBoundsException(String.valueOf(argNum));
		}
		return rc;
	}

	public final int getArgCount()
	{
		// Tied to the length of ARG_NAMES; keep that array in step with the switch in formatArg.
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
		// True only if the logger has error level enabled for this message ID.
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
	 * @return Returns the name of the resource bundle group this message is part of
	 */
	public final String getPartOf()
	{
		return PART_OF;
	}

	public final String getArgName(int i)
	{
		// Any index other than 0 throws ArrayIndexOutOfBoundsException.
		return ARG_NAMES[i];
	}

	/**
	 * @return Returns the ID followed by the arguments; cached after the first
	 *         call
	 */
	public final String formatShortMessage()
	{
		// Built once, because m_fileName cannot change after construction. For example, fileName
		// "a.dic" yields "AddDicFileError(EDISplitter), fileName=a.dic".
		if (m_shortMessageResult == null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(ID);
			builder.append(", ");
			builder.append("fileName=");
			builder.append(String.valueOf(m_fileName));
			m_shortMessageResult = builder.toString();
		}
		return m_shortMessageResult;
	}

	/**
	 * Format a localized message
	 */
	public final String formatLocalizedMessage()
	{
		// Stores the result in the inherited m_localizedMessage each time, replacing any earlier
		// value.
		super.m_localizedMessage = format(m_fileName);
		return super.m_localizedMessage;
	}

	/**
	 * @return String Returns a formatted localized message taking into account
	 *         parameters. This message is based on the locale of the default
	 *         locale.
	 */
	public static String format(String fileName)
	{
		String message;
		{
			String text = EDISplitterMessageResources
																										.getLocalizedAddDicFileErrorMessageText();
			// The resource text is a MessageFormat pattern, and {0} receives fileName. Doubled
			// single quotes are needed for a literal apostrophe in that text.
			message = MessageFormat.format(text, fileName);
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
																											.getLocalizedAddDicFileErrorMessageHelp();
		}
		return help;
	}

	// $ MsgCodeEnd

}
