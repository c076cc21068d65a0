/*
 * Parser error raised while reading HL7 input, carrying a severity level, an optional message key,
 * format arguments and a cause. Every constructor funnels into the four-argument one, which passes
 * these to ParserException and uses FATAL_ERROR when no level is given. The constants are the
 * message keys, such as HL7_INPUT_NO_MSH for a message that does not open with MSH and
 * HL7_INPUT_NO_MESSAGE_TYPE for a header whose type cannot be read.
 */
package com.selverix.transform.parser;

public class HL7InputException extends ParserException
{
	/* get messages keys */
	public static final String HL7_INPUT_NO_MSH = "transform.msg.hl7.input.noMsh";

	public static final String HL7_INPUT_INVALID_SEGMENT = "transform.msg.hl7.input.invalidSegment";

	public static final String HL7_INPUT_NO_MESSAGE_TYPE = "transform.msg.hl7.input.noMessageType";

	public static final String HL7_INPUT_INVALID = "transform.msg.hl7.input.invalid";

	public static final String HL7_INPUT_COMPONENT_REQUIRED = "transform.msg.hl7.input.component.required";

	public static final String HL7_INPUT_SUBCOMPONENT_REQUIRED = "transform.msg.hl7.input.subcomponent.required";

	public static final String HL7_INPUT_FIELD_REQUIRED = "transform.msg.hl7.input.field.required";

	public static final String HL7_INPUT_END = "transform.msg.hl7.input.end";

	public static final String HL7_INPUT_SEGMENT_WRONG = "transform.msg.hl7.input.segment.wrong";

	public HL7InputException(String level, String msgCode)
	{
		this(level, msgCode, null, null);
	}

	public HL7InputException(String level, Throwable throwable)
	{
		this(level, null, null, throwable);
	}

	public HL7InputException(String level, String msgCode, String formatArgs[])
	{
		this(level, msgCode, formatArgs, null);
	}

	public HL7InputException(String level, String msgCode, Throwable throwable)
	{
		this(level, msgCode, null, throwable);
	}

	public HL7InputException(String level, String msgCode, String formatArgs[], Throwable throwable)
	{
		super(level == null ? "FATAL_ERROR" : level, msgCode, formatArgs, throwable);
	}
}
