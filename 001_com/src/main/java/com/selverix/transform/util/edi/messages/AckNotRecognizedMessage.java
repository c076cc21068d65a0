package com.selverix.transform.util.edi.messages;

import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.framework.util.message.Severity;
import com.selverix.transform.util.edi.i18n.Ack997HandlerMessageResources;

import java.text.MessageFormat;

/**
 * $ MsgCodeStart @ Do not modify or remove these comments!
 * Severity:ERROR/finalizer/codegen
 * $ MsgCodeEnd
 * 
 */

public class AckNotRecognizedMessage extends BaseMessage
{

	// $ MsgCodeStart @ Do not modify or remove these comments!
	/** The message's name */
	public static final String NAME = "AckNotRecognized";

	/**
	 * The name of the resource bundle brand that this message is part of
	 */
	public static final String PART_OF = "Ack997Handler";

	/** The message's ID */
	public static final String ID = "AckNotRecognized(Ack997Handler)";

	/** The message's severity */
	public static final Severity SEVERITY = Severity.ERROR;

	/** The argument of this message */
	private final String m_messageId;

	/** The names of the arguments */
	private static String[] ARG_NAMES =
	{ "argName" };

	/** Cached short message to enhance performance */
	private String m_shortMessageResult = null;

	// $ MsgCodeEnd

	/**
	 * Create a new instance of the message "AckNotRecognized"
	 * 
	 * @param messageId
	 */

	public AckNotRecognizedMessage(String messageId)
	{
		m_messageId = messageId;
	}

	/**
	 * @return Returns the messageId.
	 */
	public final String getMessageId()
	{
		return m_messageId;
	}

	/**
	 * Only index 0 is valid; any other index throws IndexOutOfBoundsException. A null messageId
	 * comes back as the four-letter text "null" from String.valueOf.
	 */
	public final String formatArg(int argNum)
	{

		String rc = null;
		switch (argNum)
		{
		case 0:
			rc = String.valueOf(m_messageId);
			break;
		default:
			throw new IndexOutOfBoundsException(String.valueOf(argNum));
		}
		return rc;
	}

	public final int getArgCount()
	{
		// The count comes from the length of ARG_NAMES, so that array and the cases in formatArg
		// must stay the same size.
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
		// Reports enabled only when the logger has error level on for this exact ID.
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
		// Throws ArrayIndexOutOfBoundsException for any i outside 0 to getArgCount() - 1.
		return ARG_NAMES[i];
	}

	/**
	 * @return Returns the ID followed by the arguments; cached after the first
	 *         call
	 */
	public final String formatShortMessage()
	{
		// Computing this once is enough because m_messageId is final. For example, messageId "X1"
		// gives "AckNotRecognized(Ack997Handler), messageId=X1".
		if (m_shortMessageResult == null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(ID);
			builder.append(", ");
			builder.append("messageId=");
			builder.append(String.valueOf(m_messageId));
			m_shortMessageResult = builder.toString();
		}
		return m_shortMessageResult;
	}

	/**
	 * Format a localized message
	 */
	public final String formatLocalizedMessage()
	{
		// This is recomputed on every call and also written into the inherited field, so a changed
		// default locale shows up in the next result.
		super.m_localizedMessage = format(m_messageId);
		return super.m_localizedMessage;
	}

	/**
	 * @return String Returns a formatted localized message taking into account
	 *         parameters. This message is based on the locale of the default
	 *         locale.
	 */
	public static String format(String messageId)
	{
		String message;
		{
			String text = Ack997HandlerMessageResources
																										.getLocalizedAckNotRecognizedMessageText();
			// MessageFormat fills {0} with messageId. A single quote in the resource text starts a
			// quoted section, so a literal apostrophe must be written twice there.
			message = MessageFormat.format(text, messageId);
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
			help = Ack997HandlerMessageResources
																																	.getLocalizedAckNotRecognizedMessageHelp();
		}
		return help;
	}

	// $ MsgCodeEnd

}
