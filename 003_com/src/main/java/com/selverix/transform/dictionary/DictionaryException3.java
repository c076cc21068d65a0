/*
 * Dictionary error that carries an error code, a message key, optional string arguments and an
 * optional cause. Each shorter constructor fills its missing parts with null and delegates to the
 * four-argument one. That constructor is the only one that calls the superclass, so its null-code
 * default applies to every constructor.
 */
package com.selverix.transform.dictionary;

public class DictionaryException3 extends DictionaryException2
{

	/**
	 * Message keys for the messageKey argument, all under the transform.msg.edi.dictionary prefix.
	 */
	public static final String MSG_LOADING
		= "transform.msg.edi.dictionary.loading";
	public static final String MSG_BUILDING
		= "transform.msg.edi.dictionary.building";
	public static final String MSG_ID_NULL
		= "transform.msg.edi.dictionary.id.null";
	public static final String MSG_SEGMENT_TYPE_ERROR
		= "transform.msg.edi.dictionary.segment.type.error";
	public static final String MSG_ELEMENT_REQ_ERROR
		= "transform.msg.edi.dictionary.element.req.error";
	public static final String MSG_ELEMENT_TYPE_ERROR
		= "transform.msg.edi.dictionary.element.type.error";
	public static final String MSG_NO_TRANSACTION_SET
		= "transform.msg.edi.dictionary.no.transaction.set";
	public static final String MSG_NO_SEGMENT
		= "transform.msg.edi.dictionary.no.segment";
	public static final String MSG_ELEMENT_NOT_DEFINED
		= "transform.msg.edi.dictionary.element.not.defined";
	public static final String MSG_COMPONENT_NOT_DEFINED
		= "transform.msg.edi.dictionary.component.element.not.defined";
	public static final String MSG_EXPRESSION_ID_ERROR
		= "transform.msg.edi.dictionary.expression.element.id.error";
	public static final String MSG_NOT_RECOGNIZABLE
		= "transform.msg.edi.dictionary.not.recognizable";
	
	/**
     * DictionaryException3
     *
     * @param errorCode String
     * @param messageKey String
     */
    public DictionaryException3(String errorCode, String messageKey)
    {
        // Key only, with no arguments and no cause.
        this(errorCode, messageKey, null, null);
    }

    /**
     * DictionaryException3
     *
     * @param errorCode String
     * @param cause Throwable
     */
    public DictionaryException3(String errorCode, Throwable cause)
    {
        // Cause only, so the message key stays null.
        this(errorCode, null, null, cause);
    }

    /**
     * DictionaryException3
     *
     * @param errorCode String
     * @param messageKey String
     * @param args String[]
     */
    public DictionaryException3(String errorCode, String messageKey, String[] args)
    {
        // Key with arguments and no cause.
        this(errorCode, messageKey, args, null);
    }

    /**
     * DictionaryException3
     *
     * @param errorCode String
     * @param messageKey String
     * @param cause Throwable
     */
    public DictionaryException3(String errorCode, String messageKey, Throwable cause)
    {
        // Key with a cause and no arguments.
        this(errorCode, messageKey, null, cause);
    }

    /**
     * DictionaryException3
     *
     * @param errorCode String
     * @param messageKey String
     * @param args String[]
     * @param cause Throwable
     */
    public DictionaryException3(String errorCode, String messageKey, String[] args,
            Throwable cause)
    {
        // A null errorCode is replaced by FATAL_ERROR before it reaches the superclass; any
        // non-null code is passed through unchanged.
        super(errorCode == null ? "FATAL_ERROR" : errorCode, messageKey, args, cause);
    }
}
