package com.selverix.transform.dictionary;

import com.selverix.transform.TransformException;

/**
 * Error matching a SWIFT value against its type.
 */
public class SwiftMatchException extends TransformException {
    public static final String MSG_MATCHING_ERROR
            = "transform.msg.swift.type.matching.error";

    public static final String MSG_MATCHING_MISSING
            = "transform.msg.swift.type.matching.missing";

    /**
     * Stays -1 until a segment parse sets it to the failing transaction position.
     */
    public int errorIndex = -1;

    /**
     * SwiftMatchException
     *
     * @param errorCode String
     * @param messageKey String
     */
    public SwiftMatchException(String errorCode, String messageKey) {
        this(errorCode, messageKey, null, null);
    }

    /**
     * SwiftMatchException
     *
     * @param errorCode String
     * @param cause Throwable
     */
    public SwiftMatchException(String errorCode, Throwable cause) {
        this(errorCode, null, null, cause);
    }

    /**
     * SwiftMatchException
     *
     * @param errorCode String
     * @param messageKey String
     * @param args String[]
     */
    public SwiftMatchException(String errorCode, String messageKey, String[] args) {
        this(errorCode, messageKey, args, null);
    }

    /**
     * SwiftMatchException
     *
     * @param errorCode String
     * @param messageKey String
     * @param cause Throwable
     */
    public SwiftMatchException(String errorCode, String messageKey, Throwable cause) {
        this(errorCode, messageKey, null, cause);
    }

    /**
     * SwiftMatchException
     *
     * @param errorCode String
     * @param messageKey String
     * @param args String[]
     * @param cause Throwable
     */
    public SwiftMatchException(String errorCode, String messageKey, String[] args,
            Throwable cause) {
        // All constructors end here and pass straight to TransformException.
        super(errorCode, messageKey, args, cause);
    }

    /**
     * @return SwiftInputException with the same content
     */
    public com.selverix.transform.parser.SwiftInputException toInputException() {
        // Built from the superclass's level, errorCode, args and cause. errorIndex is not carried
        // over.
        return new com.selverix.transform.parser.SwiftInputException(super.level,
                super.errorCode, super.args, super.cause);
    }

    /**
     * @return SwiftOutputException with the same content
     */
    public com.selverix.transform.kernel.output.SwiftOutputException toOutputException() {
        // Same fields as the input conversion, for the output side.
        return new com.selverix.transform.kernel.output.SwiftOutputException(super.level,
                super.errorCode, super.args, super.cause);
    }
}
