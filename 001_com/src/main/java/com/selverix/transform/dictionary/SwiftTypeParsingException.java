/*
 * Reports format syntax errors found while building factors, carrying a level, a message code,
 * format arguments and an optional cause up to SwiftDictionaryException.
 */
package com.selverix.transform.dictionary;

public class SwiftTypeParsingException extends SwiftDictionaryException
{
    public static final String SWIFT_TYPE_TOKENS_MISSING =
        "transform.msg.swift.type.tokens.missing";
    /**
     * Callers pass the token text, its 1-based position, the format string and the path as its
     * arguments.
     */
    public static final String SWIFT_TYPE_TOKENS_ERROR =
        "transform.msg.swift.type.tokens.error";

	public SwiftTypeParsingException(String level, String msgCode)
	{
        // The shorter constructors fill the absent parts with null and delegate to the
        // four-argument one.
        this(level, msgCode, null, null);
	}
	
	public SwiftTypeParsingException(String level, Throwable throwable)
	{
        this(level, null, null, throwable);
	}
	
	public SwiftTypeParsingException(
	    String level,
	    String msgCode, 
	    String [] formatArgs)
	{
	    this(level, msgCode, formatArgs, null);
	}
	
	public SwiftTypeParsingException(
	    String level,
	    String msgCode, 
        Throwable throwable)
	{
	    this(level, msgCode, null, throwable);
	}
	
	public SwiftTypeParsingException(
	    String level,
	    String msgCode, 
	    String [] formatArgs,
        Throwable throwable)
	{
	    super(level, msgCode, formatArgs, throwable);
	}
}
