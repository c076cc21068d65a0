package com.selverix.transform.parser;

/**
 * Swift exceptions includes constant message key and arguments
 * table that helps i18n and the error code.
 **/
public class SwiftInputException extends ParserException {

    /**
     * <P>Position in the input stream that has the error.</P>
     * <P>This field is initialized with -1.</P>
     */
    public int errorPosition = -1;

    /** message key: null parameter */
    public final static String MSG_NULL_PARAMETER =
       "transform.msg.swift.input.null.parameter";
    /** message key: file not found */
    public final static String MSG_FILE_NOT_FOUND =
       "transform.msg.swift.input.file.not.found";
    /** message key: input error */
    public final static String MSG_INPUT_ERROR =
       "transform.msg.swift.input.error";
    /** message key: unexpected end */
    public final static String MSG_END_ERROR =
       "transform.msg.swift.input.end.error";
    /** message key: input too long */
    public final static String MSG_TOO_LONG =
       "transform.msg.swift.input.too.long";
    /** message key: transaction set too long */
    public final static String MSG_TRANSACTION_SET_TOO_LONG =
       "transform.msg.swift.input.transaction.set.too.long";
    /** message key: unexpected end of a transaction set */
    public final static String MSG_TRANSACTION_SET_END_ERROR =
       "transform.msg.swift.input.transaction.set.end.error";
    /** message key: error when matching segment */
    public final static String MSG_SEGMENT_MATCHING_ERROR =
       "transform.msg.swift.input.segment.matching.error";
    /** message key: invalid segment type when matching segment */
    public final static String MSG_SEGMENT_MATCHING_ERROR_TYPE =
       "transform.msg.swift.input.segment.matching.error.type";
    /** message key: duplicate error */
    public final static String MSG_DUPLICATE_ERROR =
       "transform.msg.swift.input.error.duplicate";
    /** message key: application I/O error */
    public final static String MSG_APP_IO_ERROR =
       "transform.msg.swift.input.error.app.io";
    /** message key: no message in the input stream */
    public final static String MSG_NO_MESSAGE =
       "transform.msg.swift.input.error.no.message";
    /**
     * <p>SwiftInputException is an exception class for SwiftInputException.<p>
     *
     * @param  level level of the message
     * @param  code message code
     */
    public SwiftInputException(String level, String code) {
       // Every constructor delegates to the four-argument one, passing null for whatever it does
       // not take. errorPosition stays -1 unless a caller assigns it.
       this(level, code, (String[]) null, (Throwable) null);
    }

    /**
     * <p>SwiftInputException is an exception class for SwiftInputException.<p>
     *
     * @param  level level of the message
     * @param  cause original exception
     */
    public SwiftInputException(String level, Throwable cause) {
       // The code is null here, so only the level and the cause are carried.
       this(level, null, (String[]) null, cause);
    }

    /**
     * <p>SwiftInputException is an exception class for SwiftInputException.<p>
     *
     * @param  level level of the message
     * @param  code message code
     * @param  args arguments for get message definition from message catalog.
     */
    public SwiftInputException(
       String level,
       String code,
       String[] args
    ) {
       // args fill the placeholders of the catalog message named by code.
       this(level, code, args, (Throwable) null);
    }

    /**
     * <p>SwiftInputException is an exception class for SwiftInputException.<p>
     *
     * @param  level level of the message
     * @param  code message code
     * @param  cause original exception
     */
    public SwiftInputException(
       String level,
       String code,
       Throwable cause
    ) {
       this(level, code, (String[]) null, cause);
    }

    /**
     * <p>SwiftInputException is an exception class for SwiftInputException.<p>
     *
     * @param  level level of the message
     * @param  code message code
     * @param  args arguments for get message definition from message catalog.
     * @param  cause original exception
     */
    public SwiftInputException(
       String level,
       String code,
       String[] args,
       Throwable cause
    ) {
       // Level, code, arguments and cause are all passed unchanged to ParserException.
       super(level, code, args, cause);
    }

}
