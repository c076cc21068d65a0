package com.selverix.transform.dictionary;

/**
 * Exception raised while loading or using an EDI dictionary.
 * A null level is reported as FATAL_ERROR.
 */
public class EdiDefinitionException extends DictionaryException {
	
	//Message Codes ...

	//Dictionary Loading
	public static final String MSG_LOADING = "transform.msg.edi.dictionary.loading";
	public static final String MSG_BUILDING = "transform.msg.edi.dictionary.building";
	/**
	 * These codes are message keys passed as the message argument.
	 */
	public static final String MSG_ID_NULL = "transform.msg.edi.dictionary.id.null";
	public static final String MSG_SEGMENT_TYPE_ERROR = "transform.msg.edi.dictionary.segment.type.error";
	public static final String MSG_ELEMENT_REQ_ERROR = "transform.msg.edi.dictionary.element.req.error";
	public static final String MSG_ELEMENT_TYPE_ERROR = "transform.msg.edi.dictionary.element.type.error";
	public static final String MSG_NO_TRANSACTION_SET = "transform.msg.edi.dictionary.no.transaction.set";
	public static final String MSG_NO_SEGMENT = "transform.msg.edi.dictionary.no.segment";
	public static final String MSG_ELEMENT_NOT_DEFINED = "transform.msg.edi.dictionary.element.not.defined";
	public static final String MSG_COMPONENT_ELEMENT_NOT_DEFINED = "transform.msg.edi.dictionary.component.element.not.defined";
	public static final String MSG_EXPRESSION_ELEMENT_ID_ERROR = "transform.msg.edi.dictionary.expression.element.id.error";
	public static final String MSG_NOT_RECOGNIZABLE = "transform.msg.edi.dictionary.not.recognizable";
	
	public EdiDefinitionException(String level, String message) {
		// Every constructor delegates to the four-argument form, so the null-level mapping applies
		// to all of them.
		this(level, message, null, null);
	}

	
	/**
	 * @param level
	 * @param t
	 */
	public EdiDefinitionException(String level, Throwable t) {
		this(level, null, null, t);
	}

	/**
	 * @param level
	 * @param message
	 * @param args
	 */
	public EdiDefinitionException(String level, String message, String[] args) {
		this(level, message, args, null);
	}

	/**
	 * @param level
	 * @param message
	 * @param t
	 */
	public EdiDefinitionException(String level, String message, Throwable t) {
		this(level, message, null, t);
	}

	
	/**
	 * @param level
	 * @param message
	 * @param args
	 * @param t
	 */
	public EdiDefinitionException(String level, String message, String[] args, Throwable t) {
		// A null level is mapped to "FATAL_ERROR". ConditionEvaluator passes null for expression
		// errors, so those surface as fatal.
		super(level==null?"FATAL_ERROR":level, 
			message, args, t);
	}
	
}
