package com.selverix.transform.kernel.function;

/**
 * Get HEX value from an int
 * and return it as a String.
 */
public class HSTR extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Get HEX value from an int and return it as a String.";
	private static final String DESCRIPTION_KEY = "function.HSTR.description";

	/**
	 * Constructor for the HSTR object
	 */
	public HSTR()
	{
		setName( "HSTR" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 1;
	}

	/**
	 * Get HEX value from an int and return it as a String
	 */
	public Object execute() throws Exception
	{
		String number_str = (String) getFunctionContext().getArgument( 0 ).getValueInstance();	
		// The argument must be a decimal int. A null or non-numeric value throws
		// NumberFormatException.
		int number = Integer.parseInt(number_str);
		// 255 gives "FF". Negative numbers give the two's-complement form, so -1 gives "FFFFFFFF".
		return Integer.toHexString( number ).toUpperCase();
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
