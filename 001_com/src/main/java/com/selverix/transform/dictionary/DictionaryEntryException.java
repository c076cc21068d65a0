/*
 * Carries dictionary loading, parsing and validation failures as a CascadeException, together with
 * the message-ID keys and numbered status codes these failures are reported with. Every
 * constructor delegates to the four-argument form, which passes null for each part the caller
 * omitted. The superclass therefore always receives type, messageID, parameter array and cause in
 * that order. The constants hold no state; they fall into groups for general dictionary loading,
 * IDOC, EDI, field-level validation and status codes.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.CascadeException;

/**
 * Unlike DictionaryEntryParseException, which fixes its first superclass argument to "ERROR",
 * every constructor here takes that first string from the caller and passes it on untouched.
 */
public class DictionaryEntryException extends CascadeException {

    /**
     * Message-only form: there are no substitution parameters and no underlying cause, so both
     * reach the superclass as null.
     */
    public DictionaryEntryException(String type, String messageID) {
        this(type, messageID, null, null);
    }

    /**
     * Wraps another throwable without a message ID, so the exception carries only the type and the
     * cause, with null for messageID and parms.
     */
    public DictionaryEntryException(String type, Throwable cause) {
        this(type, null, null, cause);
    }

    /**
     * Message ID plus cause, with no substitution parameters.
     */
    public DictionaryEntryException(String type, String messageID, Throwable cause) {
        this(type, messageID, null, cause);
    }

    /**
     * Message ID with substitution strings and no cause; the parms array is handed straight
     * through to the superclass.
     */
    public DictionaryEntryException(String type, String messageID, String[] parms) {
        this(type, messageID, parms, null);
    }

    /**
     * The only constructor that calls the superclass; the other four route through it, so a change
     * to how this exception is built needs to be made here alone.
     */
    public DictionaryEntryException(String type, String messageID, String[] parms,
                               Throwable cause) {
        super(type, messageID, parms, cause);
    }

    ////////////////////////////////////////////////////////////////////////

    /**
     * Can't load the file.  Don't know what kind of file it is.
     */
    public static final String FILE_LOAD_PROBLEM = "transform.msg.fileLoadProblem";
    /**
     * The input/file is not in correct format according to the file's header.
     */
    public static final String DICT_WRONG_STANDARD = "transform.msg.DictionaryWrongStandard";


    /**
     * The dictionary entry is wrong.
     */
    public static final String EDI_PARSING_ERROR = "transform.msg.edi.dictionaryParsingError";


    /**
     * The dictionary is malformed.
     */
    public static final String EDI_MALFORMED_DICTIONARY = "transform.msg.edi.malformedDictionary";




    /**
     * The default header dictionary could not be located.
     */
    public static final String EDI_NO_DEFAULT_HEADER = "transform.msg.edi.noDefaultHeaderDictionary";

    /**
     * Unlike most keys around it, this key has no format segment such as edi or idoc.
     */
    public static final String IO_EXCEPTION = "transform.msg.ioexception";

    /**
     * An attempt to load a dictionary failed.
     */
    public static final String DICTIONARY_INVALID =
        "transform.msg.DictionaryInvalid";

    /**
     * Null input dictionary error.
     */
    public static final String IDOC_NULL_DICTIONARY =
        "transform.msg.idoc.idocDicNullError";

    /**
     * Problems occurred when parsing IDOC dictionary.
     */
    public static final String IDOC_DICTIONARY_PARSING_ERROR =
        "transform.msg.idoc.dicParsingError";

    /**
     * Number format are not correct.
     *
     */
    public static final String IDOC_NUMBER_FORMAT = "transform.msg.idoc.idocNumberFormatException";

    /**
     * IDOC counterpart of EDI_MANDATORY_SEGMENT_MISSING and of the format-neutral
     * MANDATORY_SEGMENT_MISSING; the three are distinct strings, so code reporting a missing
     * segment picks one for its format.
     */
    public static final String IDOC_MANDATORY_SEGMENT_MISSING = "transform.msg.idoc.mandatorySegmentMissing";

    /**
     * IDOC and EDI variants of the unexpected-structure key; the two values differ only in their
     * format segment.
     */
    public static final String IDOC_UNEXPECTED_STRUCTURE = "transform.msg.idoc.unexpectedStructure";

    public static final String EDI_UNEXPECTED_STRUCTURE = "transform.msg.edi.unexpectedStructure";

    /**
     * Element Mandatory Element is missing
     */
    public static final String ELEMENT_MANDATORY_MISSING = "transform.msg.ElementMandatoryMissing";
    /**
     * The value is not numeric
     */
    public static final String VALUE_NAN = "transform.msg.ValueNAN";
    /**
     * The value is too small.
     */
    public static final String FIELD_TOO_SHORT = "transform.msg.FieldTooShort";
    /**
     * The value is too big
     */
    public static final String FIELD_TOO_LONG = "transform.msg.FieldTooLong";
    /**
     * A value was supplied where none is allowed.
     */
    public static final String VALUE_FOR_NONE = "transform.msg.ValueForNone";
    /**
     * Too many segments of that type.
     */
    public static final String TOO_MANY_SEGMENTS = "transform.msg.TooManySegments";
    /**
     * Too many iterations of loop.
     */
    public static final String TOO_MANY_LOOPS =
        "transform.msg.TooManyLoops";
    /**
     * Attempt to skip a mandatory loop or segment.
     */
    public static final String ATTEMPT_SKIP_MANDATORY_LOOP_OR_SEGMENT =
        "transform.msg.attemptSkipMandatoryLoopOrSegment";

    //////////////////////////////////////////////////////////////////////////////////////


    /**
     * Status message codes.
     */
    public static final String CODE_210_0006 = "210-0006";
    /**
     * The status codes are declared out of numeric order; each value is the digits of its constant
     * name with the second underscore turned into a hyphen, so CODE_210_0007 is "210-0007".
     */
    public static final String CODE_210_0007 = "210-0007";
    public static final String CODE_210_0008 = "210-0008";
    public static final String CODE_210_0001 = "210-0001";
    public static final String CODE_210_0002 = "210-0002";
    public static final String CODE_210_0003 = "210-0003";
    public static final String CODE_210_0004 = "210-0004";
    public static final String CODE_210_0005 = "210-0005";
    /**
     * Last of the nine status codes, which run from 210-0001 to 210-0009 with no gaps.
     */
    public static final String CODE_210_0009 = "210-0009";

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Mandatory object is missing in the IDOC file.
     */
    public static final String IDOC_MANDATORY_OBJECT_MISSING = "transform.msg.idoc.mandatoryObjectMissing";

    /**
     * IDoc input record is invalid: length error
     *
     */
    public static final String IDOC_INPUT_LENGTH_INVALID = "transform.msg.idoc.idocInputLengthInvalid";
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String EDI_LOOP_MAX_EXCEEDED = "transform.msg.edi.loopMaxExceeded";

    /**
     * Separate key from EDI_MANDATORY_SEGMENT_NOT_HANDLED below and from the format-neutral
     * MANDATORY_SEGMENT_MISSING and SEGMENT_MANDATORY_MISSING, despite the similar names.
     */
    public static final String EDI_MANDATORY_SEGMENT_MISSING = "transform.msg.edi.mandatorySegmentMissing";

    public static final String EDI_MANDATORY_SEGMENT_NOT_HANDLED = "transform.msg.edi.mandatorySegmentNotHandled";

    public static final String MANDATORY_SEGMENT_MISSING = "transform.msg.mandatorySegmentMissing";

    public static final String EDI_SEGMENT_NOT_FOUND = "transform.msg.edi.segmentNotFound";

    /**
     * Paired keys: one for an element that must be present but is not, one for an element that is
     * present where none is allowed.
     */
    public static final String EDI_MANDATORY_ELEMENT_SHOULD_EXIST = "transform.msg.edi.mandatoryElementShouldExist";

    public static final String EDI_ELEMENT_SHOULD_NOT_EXIST = "transform.msg.edi.elementShouldNotExist";

    /**
     * EDI element length keys; these sit alongside the format-neutral FIELD_TOO_SHORT and
     * FIELD_TOO_LONG declared earlier, which are different strings.
     */
    public static final String EDI_ELEMENT_VALUE_TOO_SHORT = "transform.msg.edi.elementValueTooShort";

    public static final String EDI_ELEMENT_VALUE_TOO_LONG = "transform.msg.edi.elementValueTooLong";

    /**
     * Input-side EDI key; EDI_OUTPUT_EXCEPTION is its output-side partner.
     */
    public static final String EDI_INPUT_EXCEPTION = "transform.msg.edi.inputException";

    public static final String EDI_INVALID_ESCAPE = "transform.msg.edi.invalidEscape";

    public static final String EDI_VALIDATION_EXCEPTION = "transform.msg.edi.validationException";

    public static final String EDI_OUTPUT_EXCEPTION = "transform.msg.edi.outputException";

    /**
     * Output-side element count key, distinct from EDI_DATA_ELEMENT_NUM_NOT_MATCHED and
     * EDI_COMPONENT_ELEMENT_NUM_NOT_MATCHED further down.
     */
    public static final String EDI_OUTPUT_NUM_OF_ELEMENTS_NOT_MATCHED = "transform.msg.edi.outputNumOfElementsNotMatched";

    /**
     * Format-neutral key whose words run in a different order from MANDATORY_SEGMENT_MISSING; the
     * two values are unrelated strings.
     */
    public static final String	SEGMENT_MANDATORY_MISSING			= "transform.msg.SegmentMandatoryMissing";

    ////////////////////////////////////////////////////////////////////////////////////

    public static final String EDI_TRANSACTION_NOT_EXIST = "transform.msg.edi.transactionNotExist";

    public static final String EDI_SEGMENT_DELIMITER_NOT_FOUND = "transform.msg.edi.segmentDilimeterNotFound";

    /**
     * Count mismatch for data elements; the next key covers component elements.
     */
    public static final String EDI_DATA_ELEMENT_NUM_NOT_MATCHED = "transform.msg.edi.dataElementNumNotMatched";

    public static final String EDI_COMPONENT_ELEMENT_NUM_NOT_MATCHED = "transform.msg.edi.componentElementNumNotMatched";

    /**
     * EDI number-format key, kept separate from IDOC_NUMBER_FORMAT.
     */
    public static final String EDI_ATTR_NUMBER_FORMAT_ERROR = "transform.msg.edi.attrNumberFormatError";

}
