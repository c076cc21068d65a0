/*
 * Exception with two message keys, TOKENS_MISSING and TOKENS_ERROR. Every constructor delegates to
 * the four-argument form, which hands level, key, inserts and cause unchanged to
 * DictionaryException; unlike the HL7 exception, a null level is passed through as is.
 */
package com.selverix.transform.dictionary;

public class SwiftTypeException extends DictionaryException {

    public static final String TOKENS_MISSING = "transform.msg.swift.type.tokens.missing";

    public static final String TOKENS_ERROR = "transform.msg.swift.type.tokens.error";

    public SwiftTypeException(String level, String message) {
        this(level, message, null, null);
    }

    public SwiftTypeException(String level, Throwable cause) {
        this(level, null, null, cause);
    }

    public SwiftTypeException(String level, String message, String[] inserts) {
        this(level, message, inserts, null);
    }

    public SwiftTypeException(String level, String message, Throwable cause) {
        this(level, message, null, cause);
    }

    public SwiftTypeException(String level, String message, String[] inserts,
            Throwable cause) {
        super(level, message, inserts, cause);

    }
}
