package com.selverix.transform.dictionary;

import com.selverix.transform.TransformException;

/**
 * Dictionary related exception handling
 */
@SuppressWarnings("serial")
public class DictionaryException2 extends TransformException {
	
	/**
	 * Message keys. Each goes into the message argument of the constructors below, and the params
	 * array supplies the strings inserted into its label.
	 */
	public static final String FILE_LOAD_PROBLEM = "transform.msg.fileLoadProblem";
	public static final String DICTIONARY_WRONG_STANDARD = "transform.msg.DictionaryWrongStandard";
	public static final String EDI_DICTIONARY_PARSING_ERROR = "transform.msg.edi.dictionaryParsingError";
	public static final String EDI_MALFORMED_DICTIONARY = "transform.msg.edi.malformedDictionary";
	public static final String EDI_NO_DEFAULT_HEADER_DICTIONARY = "transform.msg.edi.noDefaultHeaderDictionary";
	
	public static final String IO_EXCEPTION = "transform.msg.ioexception";
	public static final String DICTIONARY_INVALID = "transform.msg.DictionaryInvalid";
	public static final String IDOC_DIC_NULL_ERROR = "transform.msg.idoc.idocDicNullError";
	public static final String IDOC_DIC_PARSING_ERROR = "transform.msg.idoc.dicParsingError";
	public static final String IDOC_NUMBER_FORMAT_EXCEPTION = "transform.msg.idoc.idocNumberFormatException";
	public static final String IDOC_MANDATORY_SEGMENT_MISSING = "transform.msg.idoc.mandatorySegmentMissing";
	public static final String IDOC_UNEXPECTED_STRUCTURE = "transform.msg.idoc.unexpectedStructure";
	public static final String EDI_UNEXPECTED_STRUCTURE = "transform.msg.edi.unexpectedStructure";
	public static final String ELEMENT_MANDATORY_MISSING = "transform.msg.ElementMandatoryMissing";
	public static final String VALUE_NAN = "transform.msg.ValueNAN";
	public static final String FIELD_TOO_SHORT = "transform.msg.FieldTooShort";
	public static final String FIELD_TOO_LONG = "transform.msg.FieldTooLong";
	public static final String VALUE_FOR_NONE = "transform.msg.ValueForNone";
	public static final String TOO_MANY_SEGMENTS = "transform.msg.TooManySegments";
	public static final String TOO_MANY_LOOPS = "transform.msg.TooManyLoops";
	public static final String ATTEMPT_SKIP_MANDATORY_LOOP_OR_SEGMENT = "transform.msg.attemptSkipMandatoryLoopOrSegment";
	
	/* error codes */
	public static final String ERROR_CODE_210_0006 = "210-0006";
	/**
	 * Each code string repeats the digits in its constant name. The constants are not in numeric
	 * order, so search the whole list before adding a code.
	 */
	public static final String ERROR_CODE_210_0007 = "210-0007";
	public static final String ERROR_CODE_210_0008 = "210-0008";
	
	public static final String ERROR_CODE_210_0001 = "210-0001";
	public static final String ERROR_CODE_210_0002 = "210-0002";
	public static final String ERROR_CODE_210_0003 = "210-0003";
	public static final String ERROR_CODE_210_0004 = "210-0004";
	public static final String ERROR_CODE_210_0005 = "210-0005";
	public static final String ERROR_CODE_210_0009 = "210-0009";
	
	/* exceptions for IDOC */
	public static final String IDOC_MANDATORY_OBJECT_MISSING = "transform.msg.idoc.mandatoryObjectMissing";
	public static final String IDOC_INPUT_LENGTH_INVALID = "transform.msg.idoc.idocInputLengthInvalid";
	
	/* exceptions for EDI */
	public static final String EDI_LOOP_MAX_EXCEEDED = "transform.msg.edi.loopMaxExceeded";
	public static final String EDI_MANDATORY_SEGMENT_MISSING = "transform.msg.edi.mandatorySegmentMissing";
	public static final String EDI_MANDATORY_SEGMENT_NOT_HANDLED = "transform.msg.edi.mandatorySegmentNotHandled";
	/**
	 * Several keys read alike (this one, the IDOC and EDI variants, and SEGMENT_MANDATORY_MISSING)
	 * but they are distinct strings. Swapping one constant for another changes which message is
	 * reported.
	 */
	public static final String MANDATORY_SEGMENT_MISSING = "transform.msg.mandatorySegmentMissing";
	public static final String EDI_SEGMENT_NOT_FOUND = "transform.msg.edi.segmentNotFound";
	public static final String EDI_MANDATORY_ELEMENT_SHOULD_EXIST = "transform.msg.edi.mandatoryElementShouldExist";
	public static final String EDI_ELEMENT_SHOULD_NOT_EXIST = "transform.msg.edi.elementShouldNotExist";
	public static final String EDI_ELEMENT_VALUE_TOO_SHORT = "transform.msg.edi.elementValueTooShort";
	public static final String EDI_ELEMENT_VALUE_TOO_LONG = "transform.msg.edi.elementValueTooLong";
	public static final String EDI_INPUT_EXCEPTION = "transform.msg.edi.inputException";
	public static final String EDI_INVALID_ESCAPE = "transform.msg.edi.invalidEscape";
	public static final String EDI_VALIDATION_EXCEPTION = "transform.msg.edi.validationException";
	public static final String EDI_OUTPUT_EXCEPTION = "transform.msg.edi.outputException";
	public static final String EDI_OUTPUT_NUM_OF_ELEMENTS_NOT_MATCHED = "transform.msg.edi.outputNumOfElementsNotMatched";
	public static final String SEGMENT_MANDATORY_MISSING = "transform.msg.SegmentMandatoryMissing";
	
	/* exceptions for Dictionary */
	public static final String EDI_TRANSACTION_NOT_EXIST = "transform.msg.edi.transactionNotExist";
	public static final String EDI_SEGMENT_DELIMITER_NOT_FOUND = "transform.msg.edi.segmentDilimeterNotFound";
	public static final String EDI_DATA_ELEMENT_NUM_NOT_MATCHED = "transform.msg.edi.dataElementNumNotMatched";
	public static final String EDI_COMPONENT_ELEMENT_NUM_NOT_MATCHED = "transform.msg.edi.componentElementNumNotMatched";
	public static final String EDI_ATTR_NUMBER_FORMAT_ERROR = "transform.msg.edi.attrNumberFormatError";
	
	/**
	 * Constructs an instance of DictionaryException2 with the specified message.
	 * @param level - the severity level of the exception
	 * @param message - message which describes the exception
	 */
	public DictionaryException2(String level, String message) {
		// No params and no cause. The message may be a key constant or plain text, because both
		// use the same slot.
		this(level, message, null, null);
	}
	
	/**
	 * Constructs an instance of DictionaryException2 with the specified information.
	 * @param level - the severity level of the exception
	 * @param cause - the original Exception
	 */
	public DictionaryException2(String level, Throwable cause) {
		// The message is left null, so only the cause describes the problem.
		this(level, null, null, cause);
	}
	
	/**
	 * Constructs an instance of DictionaryException2 with the specified message.
	 * @param level - the severity level of the exception
	 * @param key - message key
	 * @param params - an array of <code>java.lang.String</code> objects to be inserted in the label
	 */
	public DictionaryException2(String level, String key, String[] params) {
		// A literal null as the third argument of a three-argument form is ambiguous between
		// String[] and Throwable and will not compile. Cast it, or use the four-argument
		// constructor.
		this(level, key, params, null);
	}
	
	/**
	 * Constructs an instance of DictionaryException2 with the specified message.
	 * @param level - the severity level of the exception
	 * @param message - label which describes the exception
	 * @param cause - the original Exception
	 */
	public DictionaryException2(String level, String message, Throwable cause) {
		this(level, message, null, cause);
	}
	
	/**
	 * Constructs an instance of DictionaryException2 with the specified information.
	 * @param level - the severity level of the exception
	 * @param message - label which describes the exception
	 * @param params - an array of <code>java.lang.String</code> objects to be inserted in the label
	 * @param cause - the original Exception
	 */
	public DictionaryException2(String level, String message, String[] params, Throwable cause) {
		// Every constructor ends here, so level, message, params and cause are handed to
		// TransformException as given.
		super(level, message, params, cause);
	}
	
}
