/*
 * Returns "true" when its single argument is null and "false" otherwise, so an empty string gives
 * "false".
 */
package com.selverix.transform.kernel.function;

public class ISNULL extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Returns if the value is null.";
	private static final String DESCRIPTION_KEY = "function.ISNULL.description";

	public ISNULL()
	{
		setName( "ISNULL" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 1;
	}

	/**
	 * Returns "true" if the argument is null, "false" otherwise
	 */
	public Object execute() throws Exception
	{
		String input = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
		return new Boolean( input == null ).toString() ;
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
