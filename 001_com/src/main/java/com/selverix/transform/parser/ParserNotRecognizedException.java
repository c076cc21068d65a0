/*
 * Parser's getFeature, getProperty, setFeature and setProperty declare this exception. Each
 * shorter constructor passes null for the message code, format arguments or cause it omits and
 * delegates to the four-argument constructor.
 */
package com.selverix.transform.parser;

public class ParserNotRecognizedException extends ParserException {

    public ParserNotRecognizedException(String level, String msgCode) {
        this(level, msgCode, null, null);
    }

    /**
     * Wraps a cause with no message code, so msgCode and formatArgs reach ParserException as null.
     */
    public ParserNotRecognizedException(String level, Exception throwable) {
        this(level, null, null, throwable);
    }

    public ParserNotRecognizedException(String level, String msgCode,
                                     String[] formatArgs) {
        this(level, msgCode, formatArgs, null);
    }

    public ParserNotRecognizedException(String level, String msgCode, Exception throwable) {
        this(level, msgCode, null, throwable);
    }

    /**
     * This is the only constructor that calls ParserException directly, so all overloads share its
     * handling.
     */
    public ParserNotRecognizedException(String level, String msgCode,
                                     String[] formatArgs,
                                     Exception throwable) {
        super(level, msgCode, formatArgs, throwable);
    }

}
