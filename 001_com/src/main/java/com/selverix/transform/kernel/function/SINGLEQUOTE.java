/*
 * Takes no arguments and always returns a one-character string holding a single quote.
 */
package com.selverix.transform.kernel.function;

/***
 * simply generate one single quote
 * 
 */
public class SINGLEQUOTE extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Simply generate one single quote";

	private static final String DESCRIPTION_KEY = "function.SINGLEQUOTE.description";

	/**
	 * constructor
	 */
	public SINGLEQUOTE()
	{
		this.setName("SINGLEQUOTE");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 0;
	}

	public Object execute() throws Exception
	{
		return "'";
	}

	public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
