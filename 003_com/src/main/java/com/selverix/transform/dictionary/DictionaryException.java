package com.selverix.transform.dictionary;

/**
 * An Exception class for the SWIFT dictionary. The error is described by an error level, a
 * message key, optional message arguments and an optional root cause.
 */
public class DictionaryException extends BaseDictionaryException {
	/**
	 * These constants are message keys, passed as the msg argument.
	 */
	public final static String MSG_LOADING = "transform.msg.swift.dictionary.loading";
	public final static String MSG_BUILDING = "transform.msg.swift.dictionary.building";
	public final static String MSG_ID_NULL = "transform.msg.swift.dictionary.id.null";
	public final static String MSG_ID_FORMAT_ERROR = "transform.msg.swift.dictionary.id.format.error";
	public final static String MSG_ATTRIBUTE_NULL = "transform.msg.swift.dictionary.attribute.null";
	public final static String MSG_TYPE_OPTION_MISSING = 
		"transform.msg.swift.dictionary.type.option.missing";
	public final static String MSG_OPTIONS_ERROR = "transform.msg.swift.dictionary.options.error";
	public final static String MSG_SEGMENT_MISSING = 
		"transform.msg.swift.dictionary.segment.missing";

	/**
	 * A message without argument and a error level.
	 */
	public DictionaryException(String level, String msg) {
		this(level, msg, null, null);
	}

	/**
	 * A message without argument and with a root cause.
	 */
	public DictionaryException(String level, Throwable rootThrowable) {
		// With only a cause, the message key and arguments are null.
		this(level, null, null, rootThrowable);
	}

	/**
	 * A message with error level and argument.
	 */
	public DictionaryException(String level, String msg, String[] args) {
		this(level, msg, args, null);
	}

	/**
	 * A mssage with argument and a root cause.
	 */
	public DictionaryException(String level, String msg, Throwable rootThrowable) {
		this(level, msg, null, rootThrowable);
	}

	/**
	 * The total four parameters. A null level is taken as a fatal error.
	 */
	public DictionaryException(String level, String msg, String[] args, Throwable rootThrowable) {
		// The null check sits inside the super call because a constructor must call super first.
		// Every other constructor ends up here, so a null level becomes "FATAL_ERROR" for all of
		// them.
		super((level == null) ? "FATAL_ERROR" : level, msg, args, rootThrowable);
	}
}
