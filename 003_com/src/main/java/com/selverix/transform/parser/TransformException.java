/*
 * ParserException subtype whose constructors all pass through the four-argument form.
 */
package com.selverix.transform.parser;

public class TransformException extends ParserException
{

	public TransformException(String msg, String errCode)
	{
		this(msg, errCode, null, null);
	}

	public TransformException (String msg, Exception e)
	{
		this(msg, null, null, e);
	}

	public TransformException(String msg, String errCode, String[] params)
	{
		this(msg, errCode, params, null);
	}


	public TransformException(String msg, String errCode, Exception e)
	{
		this(msg, errCode, null, e);
	}

	/**
	 * The shorter constructors pass null for the error code, parameters or cause they leave out.
	 */
	public TransformException(String msg, String errCode, String[] params, Exception e)
	{
		super(msg, errCode, params, e);
	}
	
}
