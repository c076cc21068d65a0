package com.selverix.transform.dictionary;

/**
 * An error in the dictionary definition. It carries a severity level, a message code and format
 * arguments. Classes in this package pass the code strings as literals, so changing a constant's
 * value does not change them.
 */
public class DictionaryException extends TransformException
{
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

	public DictionaryException(String level, String msgCode)
	{
		this(level, msgCode, null, null);
	}

	public DictionaryException(String level, Throwable throwable)
	{
		this(level, null, null, throwable);
	}

	public DictionaryException(String level, String msgCode, String[] formatArgs)
	{
		this(level, msgCode, formatArgs, null);
	}

	public DictionaryException(String level, String msgCode, Throwable throwable)
	{
		this(level, msgCode, null, throwable);
	}

	public DictionaryException(String level, String msgCode, String[] formatArgs, Throwable throwable)
	{
		// Every constructor ends here. A null level becomes "FATAL_ERROR", and a null msgCode or
		// formatArgs is passed on as given.
		super(level == null ? "FATAL_ERROR" : level, msgCode, formatArgs, throwable);
	}
}
