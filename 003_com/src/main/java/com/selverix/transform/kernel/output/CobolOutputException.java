package com.selverix.transform.kernel.output;

import com.selverix.transform.TransformException;

/**
 * <code>CobolOutputException</code> class implementation. displays the
 * exception error happened while writing the COBOL content
 * 
 */
public class CobolOutputException extends TransformException {

    /**
     * Message key. Both the dotted keys and the numeric codes below are passed as errorCode.
     * CobolOutputHandler supplies arguments in these orders: unexpectedChild and missingChild take
     * the field name; valueFormatError takes name, PIC and value; occursCountError takes name,
     * "0", bound and count found; occursMismatch takes counter name, recorded count and new count;
     * unsupportedResult and failedState take "COBOL".
     */
    public final static String dictionaryLocationMissing = "transform.msg.dictionaryLocNotProvided";

    /**
     * Dictionary is not available.
     */
    public final static String idocDictionaryNull = "transform.msg.idoc.idocDicNullError";

    /**
     * Error in parsing the dictionary.
     */
    public final static String dictionaryParseError = "transform.msg.idoc.dicParsingError";

    /**
     * Component is missing from the output.
     */
    public final static String outputComponentMissing = "transform.msg.idoc.outputComponentMissing";
    /**
     * Field name doen not match to the dictionary field.
     */
    public final static String fieldNotInDictionary = "transform.msg.idoc.fieldNotMatchedInDic";

    /**
     * Group name does not match to the dictionary group.
     */
    public final static String outputGroupMismatch = "transform.msg.idoc.outputGroupNotMatched";

    /**
     * Field length in the dictionary is higher than the maximum allowed for
     * IDOC.
     */
    public final static String fieldTooLongForIdoc = "transform.msg.idoc.fieldTooLongForIDoc";

    /**
     * Problem in converting the string to number.
     */
    public final static String idocNumberFormat = "transform.msg.idoc.idocNumberFormatException";

    /**
     * Output does not have the mandatory segment.
     */
    public final static String mandatorySegmentMissing = "transform.msg.idoc.mandatorySegmentMissing";

    /**
     * Unexpected structure in the XML output.
     */
    public final static String unexpectedStructure = "transform.msg.idoc.unexpectedStructure";

    /**
     * Mandatory object is missing in the output.
     */
    public final static String mandatoryObjectMissing = "transform.msg.idoc.mandatoryObjectMissing";

    /**
     * Input length for numeric and char data is not valid.
     */
    public final static String idocInputLengthInvalid = "transform.msg.idoc.idocInputLengthInvalid";

    /**
     * Transformer State code.
     */
    public final static String unsupportedResult = "300-0001";

    /**
     * Transformer State code.
     */
    public final static String failedState = "300-0004";

    /**
     * The node is invalid.
     */
    public final static String invalidNode = "502-0001";

    /**
     * The content of the node is empty.
     */
    public final static String emptyNode = "502-0002";

    /**
     * The root element of the intermediate tree must be &lt;Structure&gt;.
     */
    public final static String invalidStructure = "503-0001";

    /**
     * The Structure should not be null
     */
    public final static String nullStructure = "503-0002";

    /**
     * The dictionary was not provided.
     */
    public final static String missingDictionary = "504-0001";

    /**
     * A group node has a child which can't be found
     */
    public final static String unexpectedChild = "505-0001";

    /**
     * A group node has a required child
     */
    public final static String missingChild = "505-0002";

    /**
     * Exceptions caused by parsing NumberFormat
     */
    public final static String valueFormatError = "505-0003";

    /**
     * The output occurs count exceeds the max value
     */
    public final static String occursCountError = "505-0004";

    /**
     * The value is too long
     */
    public final static String valueOverflow = "505-0005";

    /**
     * The counts of referenced occurs must be equal
     */
    public final static String occursMismatch = "505-0006";

    /**
     * Main constructor.
     * 
     * @param level
     *            error level.
     * @param errorCode
     *            error code.
     */
    public CobolOutputException(String level, String errorCode) {
        this(level, errorCode, null, null);
    }

    /**
     * Constructor for chained exception.
     * 
     * @param level
     *            error level.
     * @param cause
     *            the root exception.
     */
    public CobolOutputException(String level, Throwable cause) {
        // errorCode and args are null, so the cause carries all the detail.
        this(level, null, null, cause);
    }

    /**
     * Main constructor.
     * 
     * @param level
     *            error level.
     * @param errorCode
     *            error code.
     * @param args
     *            the error arguments.
     */
    public CobolOutputException(String level, String errorCode, String[] args) {
        // No cause is chained.
        this(level, errorCode, args, null);
    }

    /**
     * Referenced constructor.
     * 
     * @param level
     *            error level.
     * @param errorCode
     *            error code.
     * @param cause
     *            the root exception.
     */
    public CobolOutputException(String level, String errorCode, Throwable cause) {
        this(level, errorCode, null, cause);
    }

    /**
     * Referenced constructor.
     * 
     * @param level
     *            error level.
     * @param errorCode
     *            error code.
     * @param args
     *            the error arguments.
     * @param cause
     *            the root exception.
     */
    public CobolOutputException(String level, String errorCode, String[] args, Throwable cause) {
        // The level is passed on unchanged, null included. Hl7OutputException is where a null
        // level turns into FATAL_ERROR.
        super(level, errorCode, args, cause);
    }
}
