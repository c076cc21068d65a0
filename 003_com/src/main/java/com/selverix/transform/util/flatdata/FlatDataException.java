package com.selverix.transform.util.flatdata;

import com.selverix.transform.TransformException;

/**
 * Exception raised while reading flat data definitions.
 */
public class FlatDataException extends TransformException {

    /**
     * Error codes for parse error
     */
    public static final String ERROR_PARSE = "403-0001";

    /**
     * Error codes for root elment error
     */
    public static final String ERROR_ROOT_ELEMENT = "403-0002";

    /**
     * Error codes for root name error
     */
    public static final String ERROR_ROOT_NAME = "403-0003";

    /**
     * Error codes for definition error
     */
    public static final String ERROR_DEFINITION = "403-0004";

    /**
     * Error codes for reference not found error
     */
    public static final String ERROR_REF_NOT_FOUND = "403-0005";

    /**
     * Constructs an exception with the specified level and error code.
     */
    public FlatDataException(String level, String errorCode) {
        // Neither message arguments nor a cause are given, so both are passed on as null.
        this(level, errorCode, null, null);
    }

    /**
     * Constructs an exception with the specified level and root cause.
     */
    public FlatDataException(String level, Throwable cause) {
        // The error code is null here; only the level and the cause reach the superclass.
        this(level, null, null, cause);
    }

    /**
     * Constructs an exception with the specified level, error code and
     * message arguments.
     */
    public FlatDataException(String level, String errorCode, String[] args) {
        this(level, errorCode, args, null);
    }

    /**
     * Constructs an exception with the specified level, error code and
     * root cause.
     */
    public FlatDataException(String level, String errorCode, Throwable cause) {
        this(level, errorCode, null, cause);
    }

    /**
     * Constructs an exception with the specified level, error code,
     * message arguments and root cause.
     */
    public FlatDataException(String level, String errorCode, String[] args, Throwable cause) {
        // Every other constructor ends here, so TransformException always receives all four
        // values, with null for any that were not given.
        super(level, errorCode, args, cause);
    }

}
