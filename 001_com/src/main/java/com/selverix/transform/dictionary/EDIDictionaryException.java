/*
 * Dictionary error type whose string constants are message keys, passed as the id argument. All
 * shorter constructors pass null for the missing arguments and delegate to the four-argument
 * constructor. That constructor forwards to the superclass and substitutes "FATAL_ERROR" when no
 * level is given.
 */
package com.selverix.transform.dictionary;

/**
 * EDI Dictionary Exceptions.
 */
public class EDIDictionaryException extends DictionaryException {

	/**
	 * Each key is paired by the throwing code with an args array that fills the message, such as a
	 * path and a type string.
	 */
	public static final String EDI_DICTIONARY_LOADING						="transform.msg.edi.dictionary.loading";
	public static final String EDI_DICTIONARY_BUILDING						="transform.msg.edi.dictionary.building";
	public static final String EDI_DICTIONARY_ID_NULL						="transform.msg.edi.dictionary.id.null";
	public static final String EDI_DICTIONARY_SEGMENT_TYPE_ERROR			="transform.msg.edi.dictionary.segment.type.error";
	public static final String EDI_DICTIONARY_ELEMENT_REQ_ERROR				="transform.msg.edi.dictionary.element.req.error";
	public static final String EDI_DICTIONARY_ELEMENT_TYPE_ERROR			="transform.msg.edi.dictionary.element.type.error";
	public static final String EDI_DICTIONARY_NO_TRANSACTION_SET			="transform.msg.edi.dictionary.no.transaction.set";
	public static final String EDI_DICTIONARY_NO_SEGMENT					="transform.msg.edi.dictionary.no.segment";
	public static final String EDI_DICTIONARY_ELEMENT_NOT_DEFINED			="transform.msg.edi.dictionary.element.not.defined";
	public static final String EDI_DICTIONARY_COMPONENT_ELEMENT_NOT_DEFINED="transform.msg.edi.dictionary.component.element.not.defined";
	public static final String EDI_DICTIONARY_EXPRESSION_ELEMENT_ID_ERROR	="transform.msg.edi.dictionary.expression.element.id.error";
	public static final String EDI_DICTIONARY_NOT_RECOGNIZABLE				="transform.msg.edi.dictionary.not.recognizable";

	public EDIDictionaryException(String level,String id) {
		this(level,id,null,null);
	}
	public EDIDictionaryException(String level,Throwable t) {
		this(level,null,null,t);
	}
	public EDIDictionaryException(String level,String id,String[] args) {
		this(level,id,args,null);
	}
	public EDIDictionaryException(String level,String id,Throwable t) {
		this(level,id,null,t);
	}
	public EDIDictionaryException(String level,String id,String[] args, Throwable t) {
		// A null level becomes "FATAL_ERROR", so every instance reaches the superclass with a
		// level.
		super((level==null)?"FATAL_ERROR":level,id,args,t);
	}

}
