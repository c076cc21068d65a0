/*
 * Reports SEF dictionary errors: every shorter constructor fills in a null message code, null
 * arguments or a null cause and delegates to the four-argument form, which substitutes FATAL_ERROR
 * for a null severity before passing everything to DictionaryEntryException.
 */
package com.selverix.transform.dictionary;

public class SefException extends DictionaryEntryException {

    /**
     * Message codes; LINE_ERROR_CODE holds the same text that ElementDef passes when it rejects a
     * line.
     */
    public static final String
        LINE_ERROR_CODE = "sef.line.error",
        ERROR_CODE = "sef.error";

    public SefException(String severity, String msgCode) {
        this(severity, msgCode, null, null);
    }

    public SefException(String severity, Throwable cause) {
        this(severity, null, null, cause);
    }

    public SefException(String severity, String msgCode, String[] args) {
        this(severity, msgCode, args, null);
    }

    public SefException(String severity, String msgCode, Throwable cause) {
        this(severity, msgCode, null, cause);
    }

    public SefException(String severity, String msgCode, String[] args, Throwable cause) {
        super(severity == null ? "FATAL_ERROR" : severity, msgCode, args, cause);
    }
}
