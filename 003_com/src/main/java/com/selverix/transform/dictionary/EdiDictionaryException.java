package com.selverix.transform.dictionary;

import com.selverix.transform.TransformException;

/**
 * @see TransformException
 */
public class EdiDictionaryException extends TransformException {
    
    /** Error code. */
    public static final String UNKNOWN_ELEMENT_FOUND = "transform.msg.edi.unknownElementFound";
    
    /** Error code. */
    public static final String DIC_PARSING_ATTR_NOT_DEFINED =
        "transform.msg.edi.dicParsingeErrAttrNotDefined";
    
    /** Error code. */
    public static final String ILLEGAL_DICTIONARY_STRUCTURE = "transform.msg.edi.illegalDictionaryStructure";
    
    /** Error code. */
    public static final String DIC_PARSING_ATTR_SHOULD_EXIST =
        "transform.msg.edi.dicParsingErrAttShouldExist";

    /**
     * Constructor for <code>EdiDictionaryException</code>.
     * 
     * @param errorCode
     *            error code for describing this <code>EdiDictionaryException</code>
     */
    public EdiDictionaryException(String errorCode) {
        // Every constructor fixes the severity to ERROR. The error code is a message key, such as
        // the constants above.
        super("ERROR", errorCode);
    }

    /**
     * Constructor for <code>EdiDictionaryException</code>.
     * 
     * @param errorCode
     *            error code for describing this <code>EdiDictionaryException</code>
     * @param args
     *            parameters for creating msg for this <code>TransformException</code>
     */
    public EdiDictionaryException(String errorCode, String[] args) {
        // args are the message parameters for errorCode.
        super("ERROR", errorCode, args);
    }

    /**
     * Constructor for <code>EdiDictionaryException</code>.
     * 
     * @param errorCode
     *            error code for describing this <code>EdiDictionaryException</code>
     * @param e
     *            the cause
     */
    public EdiDictionaryException(String errorCode, Throwable e) {
        // Keeps the cause for chaining and passes no message parameters.
        super("ERROR", errorCode, e);
    }

    /**
     * Constructor for <code>EdiDictionaryException</code>.
     * 
     * @param errorCode
     *            error code for describing this <code>EdiDictionaryException</code>
     * @param args
     *            parameters for creating msg for this <code>TransformException</code>
     * @param e
     *            the cause
     */
    public EdiDictionaryException(String errorCode, String[] args, Throwable e) {
        // Combines message parameters with a cause. The severity is still ERROR.
        super("ERROR", errorCode, args, e);
    }
}
