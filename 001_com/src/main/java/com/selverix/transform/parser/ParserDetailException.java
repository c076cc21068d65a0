/*
 * The exception FormatParser declares for feature and property access; each shorter constructor
 * fills the missing key, parameters or cause with null and chains to the four-argument one, which
 * accepts only an Exception as cause.
 */
package com.selverix.transform.parser;

public class ParserDetailException extends ParserException
{
	public ParserDetailException(String errorLevel, String key)
	{
		this(errorLevel, key, (String [])null, null);
	}

	public ParserDetailException(String errorLevel, Exception e)
	{
		this(errorLevel, null, (String [])null, e);
	}

	public ParserDetailException(String errorLevel, String key, String [] params)
	{
		this(errorLevel, key, params, null);
	}

	public ParserDetailException(String errorLevel, String key, Exception e)
	{
		this(errorLevel, key, (String [])null, e);
	}

    public ParserDetailException(String level, String errorKey, String [] params, Exception rootThrowable)
    {
        super(level, errorKey, params, rootThrowable);
    }

}
