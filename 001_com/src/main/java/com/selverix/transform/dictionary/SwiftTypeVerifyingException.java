/*
 * Reports a failure while matching a value against a type pattern, and can turn itself into either
 * an input-side or an output-side exception. The six-argument constructor records row, column and
 * length to locate the problem; otherwise these stay at -1, -1 and 0.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.CascadeException;
import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftInputException;

public class SwiftTypeVerifyingException extends CascadeException
{
	public static final String SWIFT_TYPE_MATCHING_ERROR =
	    "transform.msg.swift.type.matching.error";
	
	public static final String SWIFT_TYPE_MATCHING_MISSING =
	    "transform.msg.swift.type.matching.missing";

	/**
	 * Both constructors leave this at -1; any other value has to be assigned directly by a caller.
	 */
	public int index = -1;

	public SwiftTypeVerifyingException (
		String level, 
		String msgCode,
		String[] args)
	{
		super(level, msgCode, args);
	}

	private int row = -1;
	private int col = -1;
	private int len = 0;
		
	public SwiftTypeVerifyingException(
		String level,
		String msgCode,
		String[] args, 
		int x,
		int y,
		int z)
	{
		super(level, msgCode, args);
		row = x;
		col = y;
		len = z;
	}
	

	public SwiftInputException convertToInputException()
	{
		SwiftInputException pex = 

		    new SwiftInputException(level, msgCode, formatArgs, 
		                      this, row, col, len);

		// Only the input conversion logs the new exception, at FATAL_ERROR.
		pex.logException("FATAL_ERROR");

		return pex;	
		
	}

	public SwiftOutputException convertToOutputException()
	{

		// Unlike the input conversion, this passes no row, column or length.
		return new SwiftOutputException(
			level, msgCode, formatArgs, this); 

	}
}
