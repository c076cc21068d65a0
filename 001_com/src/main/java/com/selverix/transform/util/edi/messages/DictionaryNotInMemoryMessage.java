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

public class DictionaryNotInMemoryMessage extends BaseMessage
{

	// $ MsgCodeStart @ Do not modify or remove these comments!
	/** The message's name */
	public static final String NAME = "DictionaryNotInMemory";

	/**
	 * The name of the resource bundle brand that this message is part of
	 */
	public static final String PART_OF = "EDISplitter";

	/** The message's ID */
	public static final String ID = "DictionaryNotInMemory(EDISplitter)";

	/** The message's severity */
	public static final Severity SEVERITY = Severity.ERROR;

	/** The argument of this message */
	private final String m_dictionaryName;

	/** The names of the arguments */
	private static String[] ARG_NAMES =
	{ "argName" };

	/** Cached short message to enhance performance */
	private String m_shortMessageResult = null;

	// $ MsgCodeEnd

	/**
	 * Create a new instance of the message "DictionaryNotInMemory"
	 * 
	 * @param dictionaryName
	 */

	public DictionaryNotInMemoryMessage(String dictionaryName)
	{
		m_dictionaryName = dictionaryName;
	}

	/**
	 * @return Returns the dictionaryName.
	 */
	public final String getDictionaryName()
	{
		return m_dictionaryName;
	}

	public final String formatArg(int argNum)
	{

		String rc = null;
		switch (argNum)
		{
		case 0:
			// Index 0 is the only argument. String.valueOf turns a null dictionaryName into
			// "null", and other indexes throw IndexOutOfBoundsException.
			rc = String.valueOf(m_dictionaryName);
			break;
		default:
			throw new IndexOutOfBoundsException(String.valueOf(argNum));
		}
		return rc;
	}

	public final int getArgCount()
	{
		// The count is the length of ARG_NAMES, so it must match the number of cases handled in
		// formatArg.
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
		// The message counts as enabled only when error level is on for this ID in the given
		// logger.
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
		// Valid indexes run from 0 to getArgCount() - 1; anything else throws
		// ArrayIndexOutOfBoundsException.
		return ARG_NAMES[i];
	}

	/**
	 * @return Returns the ID followed by the arguments; cached after the first
	 *         call
	 */
	public final String formatShortMessage()
	{
		// The cache never goes stale because m_dictionaryName is final. For example, "EDI1" gives
		// "DictionaryNotInMemory(EDISplitter), dictionaryName=EDI1".
		if (m_shortMessageResult == null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(ID);
			builder.append(", ");
			builder.append("dictionaryName=");
			builder.append(String.valueOf(m_dictionaryName));
			m_shortMessageResult = builder.toString();
		}
		return m_shortMessageResult;
	}

	/**
	 * Format a localized message
	 */
	public final String formatLocalizedMessage()
	{
		// This is formatted again on each call and also stored in the inherited field.
		super.m_localizedMessage = format(m_dictionaryName);
		return super.m_localizedMessage;
	}

	/**
	 * @return String Returns a formatted localized message taking into account
	 *         parameters. This message is based on the locale of the default
	 *         locale.
	 */
	public static String format(String dictionaryName)
	{
		String message;
		{
			String text = EDISplitterMessageResources
																										.getLocalizedDictionaryNotInMemoryMessageText();
			// MessageFormat substitutes dictionaryName for {0}. A single quote in the resource
			// text must be doubled to appear literally.
			message = MessageFormat.format(text, dictionaryName);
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
																											.getLocalizedDictionaryNotInMemoryMessageHelp();
		}
		return help;
	}

	// $ MsgCodeEnd

}
