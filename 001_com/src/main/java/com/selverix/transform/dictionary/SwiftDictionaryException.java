/*
 * Carries a severity level, a message code, optional message arguments and a cause for dictionary
 * failures, and the constants are the message codes used.
 */
package com.selverix.transform.dictionary;

public class SwiftDictionaryException extends DictionaryException
{
	public static final String SWIFT_DICTIONARY_LOADING =
			"transform.msg.swift.dictionary.loading";
	public static final String SWIFT_DICTIONARY_BUILDING =
			"transform.msg.swift.dictionary.building";

	public static final String SWIFT_DICTIONARY_ID_NULL =
			"transform.msg.swift.dictionary.id.null";
	public static final String SWIFT_DICTIONARY_ID_FORMAT_ERROR =
			"transform.msg.swift.dictionary.id.format.error";
	public static final String SWIFT_DICTIONARY_ATTRIBUTE_NULL =
			"transform.msg.swift.dictionary.attribute.null";

	/**
	 * Raised with the element path and the one-based option number when Type has fewer '|' options
	 * than the index asks for.
	 */
	public static final String SWIFT_DICTIONARY_TYPE_OPTION_MISSING =
			"transform.msg.swift.dictionary.type.option.missing";
	public static final String SWIFT_DICTIONARY_OPTIONS_ERROR =
			"transform.msg.swift.dictionary.options.error";

	public static final String SWIFT_DICTIONARY_SEGMENT_MISSING =
			"transform.msg.swift.dictionary.segment.missing";

	public SwiftDictionaryException(
		String level,
		String messageCode)
	{
		this(level, messageCode, null, null);
	}

	public SwiftDictionaryException(
		String level,
		Throwable throwable)
	{
		this(level, null, null, throwable);
	}

	public SwiftDictionaryException(
		String level,
		String messageCode,
		String[] messages)
	{
		this(level, messageCode, messages, null);
	}

	public SwiftDictionaryException(
		String level,
		String messageCode,
		Throwable throwable)
	{
		this(level, messageCode, null, throwable);
	}

	public SwiftDictionaryException(
		String level,
		String messageCode,
		String[] messages,
		Throwable throwable)
	{
		// Every shorter constructor ends here, so a null level always becomes "FATAL_ERROR" before
		// reaching DictionaryException.
		super(level == null ? "FATAL_ERROR" : level, messageCode, messages, throwable);
	}
}
