/*
 * Output error for HL7 writing that carries a level, a message code, format arguments and a cause.
 * The constants are message keys for the kinds of failure. Every constructor funnels into the
 * four-argument one.
 */
package com.selverix.transform.kernel.output;

public class HL7OutputException
extends OutputException {
	public static final String EMPTY_TREE = "transform.msg.hl7.output.emptyTree";
	public static final String NO_HEADER = "transform.msg.hl7.output.noHeader";
	public static final String NO_MESSAGE = "transform.msg.hl7.output.noMessage";
	public static final String HEADER1 = "transform.msg.hl7.output.header1";
	public static final String HEADER2 = "transform.msg.hl7.output.header2";
	public static final String INVALID_FIELD = "transform.msg.hl7.output.invalidField";
	public static final String INVALID_COMPONENT = "transform.msg.hl7.output.invalidComponent";
	public static final String INVALID_SUBCOMPONENT = "transform.msg.hl7.output.invalidSubcomponent";
	public static final String NO_MESSAGE_TYPE = "transform.msg.hl7.output.noMessageType";
	public static final String INVALID = "transform.msg.hl7.output.invalid";
	public static final String COMPONENT_FIELD_REQUIRED = "transform.msg.hl7.output.component.field.required";
	public static final String SUBCOMPONENT_FIELD_REQUIRED = "transform.msg.hl7.output.subcomponent.field.required";
	public static final String GROUP_REQUIRED = "transform.msg.hl7.output.group.required";
	public static final String END = "transform.msg.hl7.output.end";
	public static final String SEGMENT_WRONG_GROUP = "transform.msg.hl7.output.segment.wrong.group";
	public static final String SEGMENT_WRONG = "transform.msg.hl7.output.segment.wrong";
	
	/**
	 * The shorter forms pass null for any omitted code, arguments or cause.
	 */
	public HL7OutputException(String level, String msgCode) {
		this(level, msgCode, (String[])null, (Throwable)null);
	}

	public HL7OutputException(String level, Throwable throwable) {
		this(level, (String)null, (String[])null, throwable);
	}
	
	public HL7OutputException(String level, String msgCode, String[] formatArgs) {
		this(level, msgCode, formatArgs, (Throwable)null);
	}

	public HL7OutputException(String level, String msgCode, Throwable throwable) {
		this(level, msgCode, (String[])null, throwable);
	}

	public HL7OutputException(String level, String msgCode, String[] formatArgs, Throwable throwable) {
		// A null level becomes FATAL_ERROR, so HL7Field and HL7Component, which pass null, raise
		// fatal errors.
		super(level == null ? "FATAL_ERROR" : level, msgCode, formatArgs, throwable);
	}

}
