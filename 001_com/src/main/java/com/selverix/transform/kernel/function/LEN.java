package com.selverix.transform.kernel.function;

/**
 * Returns length of string
 */
public class LEN extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Gets length of string";
	private static final String DESCRIPTION_KEY = "function.LEN.description";

	/**
	 * Constructor for the LEN object
	 */
	public LEN()
	{
		setName( "LEN" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 1;
	}

	/**
	 * Gets length of the trimmed input string
	 */
	public Object execute() throws Exception
	{
		String str = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
		// A null argument gives "0".
		if(str==null){
			return "0";
		}
		// Leading and trailing whitespace is not counted. "  ab " gives "2", and an all-blank
		// string gives "0".
		int stringLength = str.trim().length();
		return new Integer( stringLength ).toString();
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
