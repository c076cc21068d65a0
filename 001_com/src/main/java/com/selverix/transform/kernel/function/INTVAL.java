package com.selverix.transform.kernel.function;

import java.text.NumberFormat;

/**
 * Convert string to int
 */
public class INTVAL extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Return int from string.";
	private static final String DESCRIPTION_KEY = "function.INTVAL.description";

	/**
	 * Constructor for the INTVAL object
	 */
	public INTVAL()
	{
		setName( "INTVAL" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 1;
	}

	/**
	 * Convert string to int
	 */
	public Object execute() throws Exception
	{
		String numericString = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
		int value = 0;
		// Parsing uses the default locale's number format and stops at the first character it
		// cannot use, so "12abc" gives "12".
		NumberFormat nf = NumberFormat.getInstance();
		// parse can throw ParseException
		Number num = nf.parse( numericString );
		// The fraction is dropped. In an English locale, "1,234.9" gives "1234".
		value = num.intValue();
		return new Integer( value ).toString() ;
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
