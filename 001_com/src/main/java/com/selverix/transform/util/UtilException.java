/*
 * Exception for this util package. Every shorter constructor fills the missing message code,
 * format arguments or cause with null and passes all four to CascadeException. The class also
 * provides two public message-code constants that can be passed as msgCode.
 */
package com.selverix.transform.util;

public class UtilException extends com.selverix.transform.CascadeException {
    public UtilException(String level, String msgCode) {
        this(level, msgCode, null, null);
    }

    public UtilException(String level, Exception throwable) {
        this(level, null, null, throwable);
    }

    public UtilException(String level, String msgCode, String[] formatArgs) {
        this(level, msgCode, formatArgs, null);
    }

    public UtilException(String level, String msgCode, Exception throwable) {
        this(level, msgCode, null, throwable);
    }

    public UtilException(String level, String msgCode, String[] formatArgs, Exception throwable) {
        super(level, msgCode, formatArgs, throwable);
    }

    public static final String DELIMITER_PARSING_ERROR_KEY = "600-0001";

    public static final String CONTEXT_INTERSECTION_ERROR_KEY = "600-0002";

}
