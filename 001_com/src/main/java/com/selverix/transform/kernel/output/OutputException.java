package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;

/**
 * Exception class of output process.
 */
public class OutputException extends CascadeException {

    /**
     * Each value repeats the constant's name with a dash, for example CODE_505_0003 is "505-0003".
     */
    public static final String CODE_300_0001 = "300-0001";

    public static final String CODE_300_0004 = "300-0004";

    public static final String CODE_502_0001 = "502-0001";

    public static final String CODE_502_0002 = "502-0002";

    public static final String CODE_503_0001 = "503-0001";

    public static final String CODE_503_0002 = "503-0002";

    public static final String CODE_504_0001 = "504-0001";

    public static final String CODE_505_0001 = "505-0001";

    public static final String CODE_505_0002 = "505-0002";

    public static final String CODE_505_0003 = "505-0003";

    public static final String CODE_505_0004 = "505-0004";

    public static final String CODE_505_0005 = "505-0005";

    public static final String CODE_505_0006 = "505-0006";

    /**
     * From here on the values are dotted message keys under transform.msg, not code strings.
     */
    public static final String DICTIONARY_LOC_NOT_PROVIDED = "transform.msg.dictionaryLocNotProvided";

    public static final String IDOC_DIC_NULL = "transform.msg.idoc.idocDicNullError";

    public static final String IDOC_DIC_PARSING_ERROR = "transform.msg.idoc.dicParsingError";

    public static final String IDOC_OUTPUT_COMPONENT_MISSING = "transform.msg.idoc.outputComponentMissing";

    public static final String IDOC_FIELD_NOT_MATCHED = "transform.msg.idoc.fieldNotMatchedInDic";

    public static final String IDOC_OUTPUT_GROUP_NOT_MATCHED = "transform.msg.idoc.outputGroupNotMatched";

    public static final String IDOC_FIELD_TOO_LONG = "transform.msg.idoc.fieldTooLongForIDoc";

    public static final String IDOC_NUMBER_FORMAT_ERROR = "transform.msg.idoc.idocNumberFormatException";

    public static final String IDOC_MANDATORY_SEGMENT_MISSING = "transform.msg.idoc.mandatorySegmentMissing";

    public static final String IDOC_UNEXPECTED_STRUCTURE = "transform.msg.idoc.unexpectedStructure";

    public static final String IDOC_MANDATORY_OBJECT_MISSING = "transform.msg.idoc.mandatoryObjectMissing";

    public static final String IDOC_INPUT_LENGTH_INVALID = "transform.msg.idoc.idocInputLengthInvalid";

    /**
     * Constructor of OutputException
     * 
     * @param type
     *            type
     * @param key
     *            key
     */
    public OutputException(String type, String key) {
        // Every shorter constructor passes null for the parts it omits and ends in the
        // four-argument form. CascadeException therefore always receives type, key, args and
        // cause.
        this(type, key, null, null);
    }

    /**
     * Constructor of OutputException
     * 
     * @param type
     *            type
     * @param cause
     *            Throwable
     */
    public OutputException(String type, Throwable cause) {
        // The key and args are null here, so only the type and the cause are carried.
        this(type, null, null, cause);
    }

    /**
     * Constructor of OutputException with message argument
     * 
     * @param type
     *            type
     * @param key
     *            key
     * @param args
     *            args
     */
    public OutputException(String type, String key, String[] args) {
        this(type, key, args, null);
    }

    /**
     * Constructor of OutputException with throwable cause
     * 
     * @param type
     *            type
     * @param key
     *            key
     * @param cause
     *            cause
     */
    public OutputException(String type, String key, Throwable cause) {
        this(type, key, null, cause);
    }

    /**
     * Constructor of OutputException with message argument and throwable cause
     * 
     * @param type
     *            type
     * @param key
     *            key
     * @param args
     *            args
     * @param cause
     *            cause
     */
    public OutputException(String type, String key, String[] args, Throwable cause) {
        // The args are passed as given, with no copy made here.
        super(type, key, args, cause);
    }

}
