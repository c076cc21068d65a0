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

public class XDocIsNullMessage extends BaseMessage
{

	// $ MsgCodeStart @ Do not modify or remove these comments!
	/** The message's name */
	public static final String NAME = "XDocIsNull";

	/**
	 * The name of the resource bundle brand that this message is part of
	 */
	public static final String PART_OF = "EDISplitter";

	/** The message's ID */
	public static final String ID = "XDocIsNull(EDISplitter)";

	/** The message's severity */
	public static final Severity SEVERITY = Severity.ERROR;

	/** The argument of this message */
	private final String m_lookForXdoc;

	/** The argument of this message */
	private final String m_foundXdoc;

	/** The names of the arguments */
	private static String[] ARG_NAMES =
	{ "argName", "argName" };

	/** Cached short message to enhance performance */
	private String m_shortMessageResult = null;

	// $ MsgCodeEnd

	/**
	 * Create a new instance of the message "XDocIsNull"
	 * 
	 * @param lookForXdoc
	 * @param foundXdoc
	 */

	public XDocIsNullMessage(String lookForXdoc, String foundXdoc)
	{
		// Argument order matters: lookForXdoc is argument 0 and foundXdoc is argument 1, in
		// formatArg, the short message and the localized text alike.
		m_lookForXdoc = lookForXdoc;
		m_foundXdoc = foundXdoc;
	}

	/**
	 * @return Returns the lookForXdoc.
	 */
	public final String getLookForXdoc()
	{
		return m_lookForXdoc;
	}

	/**
	 * @return Returns the foundXdoc.
	 */
	public final String getFoundXdoc()
	{
		return m_foundXdoc;
	}

	public final String formatArg(int argNum)
	{

		String rc = null;
		switch (argNum)
		{
		case 0:
			// Indexes 0 and 1 are valid; anything else throws IndexOutOfBoundsException. Either
			// value may be null and is shown as "null".
			rc = String.valueOf(m_lookForXdoc);
			break;
		case 1:
			rc = String.valueOf(m_foundXdoc);
			break;
		default:
			throw new IndexOutOfBoundsException(String.valueOf(argNum));
		}
		return rc;
	}

	public final int getArgCount()
	{
		// ARG_NAMES has two entries, matching the two cases in formatArg, so this returns 2.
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
		// True only when the logger has error level enabled for this ID.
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
	 * @return Returns the name of the resource bundle this message is part of
	 */
	public final String getPartOf()
	{
		return PART_OF;
	}

	public final String getArgName(int i)
	{
		// Only 0 and 1 are valid; any other i throws ArrayIndexOutOfBoundsException.
		return ARG_NAMES[i];
	}

	/**
	 * @return Returns the ID followed by the arguments; cached after the first
	 *         call
	 */
	public final String formatShortMessage()
	{
		// Both fields are final, so one build is enough. For example, "A" and "B" give
		// "XDocIsNull(EDISplitter), lookForXdoc=A, foundXdoc=B".
		if (m_shortMessageResult == null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(ID);
			builder.append(", ");
			builder.append("lookForXdoc=");
			builder.append(String.valueOf(m_lookForXdoc));
			builder.append(", ");
			builder.append("foundXdoc=");
			builder.append(String.valueOf(m_foundXdoc));
			m_shortMessageResult = builder.toString();
		}
		return m_shortMessageResult;
	}

	/**
	 * Format a localized message
	 */
	public final String formatLocalizedMessage()
	{
		// This is recomputed each call and also stored in the inherited field.
		super.m_localizedMessage = format(m_lookForXdoc, m_foundXdoc);
		return super.m_localizedMessage;
	}

	/**
	 * @return String Returns a formatted localized message taking into account
	 *         parameters. This message is based on the locale of the default
	 *         locale.
	 */
	public static String format(String lookForXdoc, String foundXdoc)
	{
		String message;
		{
			String text = EDISplitterMessageResources
																										.getLocalizedXDocIsNullMessageText();
			// lookForXdoc fills {0} and foundXdoc fills {1}. Swapping the arguments here would
			// swap them in the displayed text.
			message = MessageFormat.format(text, lookForXdoc, foundXdoc);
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
																											.getLocalizedXDocIsNullMessageHelp();
		}
		return help;
	}

	// $ MsgCodeEnd

}
