/*
 * A second ParserException subtype FormatParser declares for feature and property access; like
 * ParserDetailException, each shorter constructor supplies null for the missing key, parameters or
 * cause and chains to the four-argument one, whose cause must be an Exception.
 */
package com.selverix.transform.parser;

public class ParserStatusException extends ParserException
{
	public ParserStatusException(String errorLevel, String key)
	{
		this(errorLevel, key, (String [])null, null);
	}

	public ParserStatusException(String errorLevel, Exception e)
	{
		this(errorLevel, null, (String [])null, e);
	}

	public ParserStatusException(String errorLevel, String key, String [] params)
	{
		this(errorLevel, key, params, null);
	}

	public ParserStatusException(String errorLevel, String key, Exception e)
	{
		this(errorLevel, key, (String [])null, e);
	}

    public ParserStatusException(String level, String errorKey, String [] params, Exception rootThrowable)
    {
        super(level, errorKey, params, rootThrowable);
    }

}
