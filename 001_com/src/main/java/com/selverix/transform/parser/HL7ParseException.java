package com.selverix.transform.parser;

/**
 * Invalid HL7 message detected
 */
public class HL7ParseException extends ParserException {

    /**
     * Each constant is passed as msgCode to name the error condition; the strings are keys, not
     * display text.
     */
    public static final String NO_MSH                 = "transform.msg.hl7.input.noMsh";
    public static final String INVALID_SEGMENT        = "transform.msg.hl7.input.invalidSegment";
    public static final String NO_MESSAGE_TYPE        = "transform.msg.hl7.input.noMessageType";
    public static final String INVALID                = "transform.msg.hl7.input.invalid";
    public static final String COMPONENT_REQUIRED     = "transform.msg.hl7.input.component.required";
    public static final String SUBCOMPONENT_REQUIRED  = "transform.msg.hl7.input.subcomponent.required";
    public static final String FIELD_REQUIRED         = "transform.msg.hl7.input.field.required";
    public static final String END                    = "transform.msg.hl7.input.end";
    public static final String SEGMENT_WRONG          = "transform.msg.hl7.input.segment.wrong";


    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param level the error level
     * @param msgCode the error message code
     */
    public HL7ParseException(String level, String msgCode) {
        // All shorter constructors delegate to the four-argument form with null for the missing
        // parts.
        this(level, msgCode, null, null);
    }


    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param level the error level
     * @param cause the underlying cause of the problem
     */
    public HL7ParseException(String level, Throwable cause) {
        this(level, null, null, cause);
    }


    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param level the error level
     * @param msgCode the error message code
     * @param formatArgs arguments for message insertions
     */
    public HL7ParseException(String level,
                    String msgCode,
                    String[] formatArgs) {
        this(level, msgCode, formatArgs, null);
    }


    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param level the error level
     * @param msgCode the error message code
     * @param cause the underlying exception
     */
    public HL7ParseException(String level,
                    String msgCode,
                    Throwable cause) {
        this(level, msgCode, null, cause);
    }


    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param level the error level
     * @param msgCode the error message code
     * @param formatArgs arguments for message insertions
     * @param cause the underlying exception
     */
    public HL7ParseException(String level,
                    String msgCode,
                    String[] formatArgs,
                    Throwable cause) {

        // A null level becomes "FATAL_ERROR". Callers such as MessageHeader and HL7Message pass
        // null, so their errors are raised at that level.
        super((level == null ? "FATAL_ERROR" : level),
            msgCode,
            formatArgs,
            cause);

    }


    // ----------------------------------------------------------

}
