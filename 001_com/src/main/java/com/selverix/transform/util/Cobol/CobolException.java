/*
 * Defines an exception type for the COBOL utilities, with string code constants that callers can
 * pass as the message code; every constructor funnels into one four-argument constructor that
 * hands level, code, parameters and cause to CascadeException.
 */
package com.selverix.transform.util.Cobol;

import com.selverix.transform.CascadeException;

public class CobolException extends CascadeException
{
	public static final String COPYBOOK_NOT_FOUND_ERROR = "603-0001";
	public static final String COPYBOOK_MISSING_ERROR   = "603-0002";
	public static final String INVALID_COPYBOOK_ERROR   = "603-0003";
	public static final String FIELD_OFFSET_ERROR       = "603-0004";
	public static final String CUR_DEP_CONTEXT_ERROR    = "603-0005";
	public static final String DATA_IO_ERROR            = "603-0006";
	public static final String UNKNOWN_EXCEPTION        = "602-0004";
	
	public CobolException(String errorLevel, String msgCode)
	{
		this(errorLevel, msgCode, null, null);
	}

	/**
	 * Leaves the message code null, so only the level and the wrapped exception reach the base
	 * class.
	 */
	public CobolException(String errorLevel, Exception throwable)
	{
		this(errorLevel, null, null, throwable);
	}

	public CobolException(String errorLevel, String msgCode, String[] params)
	{
		this(errorLevel, msgCode, params, null);
	}

	public CobolException(String errorLevel, String msgCode, Throwable throwable)
	{
		this(errorLevel, msgCode, null, throwable);
	}
	
	/**
	 * Each other constructor delegates here, passing null for any omitted message code, parameters
	 * or cause.
	 */
	public CobolException(String errorLevel, String msgCode, String[] params, Throwable throwable)
	{
		super(errorLevel, msgCode, params, throwable);
	}
}
