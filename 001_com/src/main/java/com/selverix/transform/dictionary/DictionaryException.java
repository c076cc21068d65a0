package com.selverix.transform.dictionary;

import com.selverix.transform.TransformException;

/**
 * Application exception.<br>
 * Exceptions <code>DictionaryException</code> is thrown in the following cases:
 * <ul>
 * <li>dictionary can't be loaded</li>
 * <li>dictionary internal structure is corrupted (this error can reflect either bugs
 * in the dictionary structure or in <code>HL7Dictionary</code> class itself).
 * </ul>
 */
public class DictionaryException extends TransformException
{
	/**
	 * These values are message keys for the property file, passed as msgCode, not message text.
	 * Renaming a constant's value needs the matching property entry renamed too.
	 */
	public static final String LOADING =
		"transform.msg.hl7.dictionary.loading";
	public static final String BUILDING =
		"transform.msg.hl7.dictionary.building";
	public static final String NO_SEGMENT_DEFINITION =
		"transform.msg.hl7.dictionary.noSegmentDefinition";
	public static final String NO_DATATYPE_DEFINITION =
		"transform.msg.hl7.dictionary.noDatatypeDefinition";
	public static final String NO_COMPONENTS_DEFINITION =
		"transform.msg.hl7.dictionary.noComponentsDefinition";

	/**
	 * Indicates that requested message definition is not found.
	 */
	public static final String MESSAGE_DEFINITION_NOT_FOUND =
		"transform.msg.hl7.dictionary.message.definition.not.found";
	/**
	 * Indicates that segment definition does not correspond to referred message structure.
	 */
	public static final String SEGMENT_UNRECOGNIZABLE =
		"transform.msg.hl7.dictionary.segment.unrecognizable";
	/**
	 * Indicates that requested datatype definition is not found.
	 */
	public static final String DATATYPE_DEFINITION_NOT_FOUND =
		"transform.msg.hl7.dictionary.datatype.definition.not.found";
	/**
	 * Indicates that there're some problems in structure of basic (non-components) datatype definition.
	 */
	public static final String SUBCOMPONENT_BASIC =
		"transform.msg.hl7.dictionary.subcomponent.basic";
	/**
	 * Indicates that requested components definition is not found.
	 */
	public static final String COMPONENTS_DATATYPE_NOT_FOUND =
		"transform.msg.hl7.dictionary.components.datatype.not.found";
	/**
	 * Indicates that a component datatype is a basic one.
	 */
	public static final String COMPONENT_DATATYPE_BASIC =
		"transform.msg.hl7.dictionary.component.datatype.basic";
	/**
	 * Indicates that a field datatype is a basic one.
	 */
	public static final String FIELD_DATATYPE_BASIC =
		"transform.msg.hl7.dictionary.field.datatype.basic";
	/**
	 * Indicates that requested field is not repeatable, although several repetitions are found in the input message.
	 */
	public static final String FIELD_NOT_REPEATABLE =
		"transform.msg.hl7.dictionary.field.not.repeatable";
	/**
	 * Indicates that requested field repetitions are limited.
	 */
	public static final String FIELD_REPEAT_LIMITED =
		"transform.msg.hl7.dictionary.field.repeat.limited";


	/** Error message code: loading dictionary */
	public static final String MSG_LOADING = "transform.msg.swift.dictionary.loading";
	/** Error message code: building the root node of dictionary */
	public static final String MSG_BUILDING = "transform.msg.swift.dictionary.building";
	/** Error message code: ID is missed */
	public static final String MSG_ID_NULL = "transform.msg.swift.dictionary.id.null";
	/** Error message code: wrong format of combined ID */
	public static final String MSG_ID_FORMAT_ERROR = "transform.msg.swift.dictionary.id.format.error";
	/** Error message code: attribute is missed */
	public static final String MSG_ATTRIBUTE_NULL = "transform.msg.swift.dictionary.attribute.null";
	/** Error message code: option in type expression is missed */
	public static final String MSG_TYPE_OPTION_MISSING = "transform.msg.swift.dictionary.type.option.missing";
	/** Error message code: error in the options */
	public static final String MSG_OPTIONS_ERROR = "transform.msg.swift.dictionary.options.error";
	/** Error message code: segment is missing */
	public static final String MSG_SEGMENT_MISSING = "transform.msg.swift.dictionary.segment.missing";


	/**
	 * Constructs an instance of the <code>DictionaryException</code> with the
	 * specified level of severity and message key.
	 *
	 * @param level    Exception severity string.
	 * @param msgCode  The message key (in property file in this case).
	 */
	public DictionaryException(String level, String msgCode)
	{
		// Every constructor delegates to the four-argument one, so the null-level default is
		// applied in one place.
		this(level, msgCode, null, null);
	}


	/**
	 * Constructs an instance of the <code>DictionaryException</code> with the
	 * specified level of severity and a given cause.
	 *
	 * @param level    Exception severity string.
	 * @param cause    The cause of this exception.
	 */
	public DictionaryException(String level, Throwable cause)
	{
		// No message key or arguments are passed, so only the cause carries the failure details.
		this(level, null, null, cause);
	}


	/**
	 * Constructs an instance of the <code>DictionaryException</code> with the
	 * specified level of severity, message key, and array of message formatting
	 * arguments.
	 *
	 * @param level    Exception severity string.
	 * @param msgCode  The message key (in property file in this case).
	 * @param msgArgs  Array of format arguments.
	 */
	public DictionaryException(String level, String msgCode, String msgArgs[])
	{
		// The msgArgs elements fill the placeholders of the message text in order, so their order
		// must match it.
		this(level, msgCode, msgArgs, null);
	}


	/**
	 * Constructs an instance of the <code>DictionaryException</code> with the
	 * specified level of severity, message key, and the cause of the exception.
	 *
	 * @param level    Exception severity string.
	 * @param msgCode  The message key (in property file in this case).
	 * @param cause    The cause of this exception.
	 */
	public DictionaryException(String level, String msgCode, Throwable cause)
	{
		this(level, msgCode, null, cause);
	}


	/**
	 * Constructs an instance of the <code>DictionaryException</code> with the
	 * specified level of severity, message key, array of message formatting
	 * arguments, and the cause of the exception.
	 *
	 * @param level    Exception severity string (defaults to <code>FATAL_ERROR</code>).
	 * @param msgCode  The message key (in property file in this case).
	 * @param msgArgs  Array of format arguments.
	 * @param cause    The cause of this exception.
	 */
	public DictionaryException(
		String level, String msgCode, String msgArgs[], Throwable cause)
	{
		// Only a null level becomes "FATAL_ERROR". Any other string, such as the "ERROR" used by
		// FieldDefinition, is passed through unchanged.
		super((level == null ? "FATAL_ERROR" : level),
			msgCode, msgArgs, cause);
	}

}
