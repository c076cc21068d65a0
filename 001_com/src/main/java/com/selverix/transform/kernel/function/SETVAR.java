/*
 * Stores the second argument in a variable named by the first and returns the value read back from
 * that variable.
 */
package com.selverix.transform.kernel.function;

/**
 * SETVAR Function
 */
public class SETVAR extends com.pelrivan.magicgate.kernel.function.AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Sets a variable to a specified value";
	
	private static final String DESCRIPTION_KEY = "function.SETVAR.description.";
	
	public SETVAR()
	{
		setName("SETVAR");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
	}
	
	public Object execute() throws Exception
	{
		int num = getFunctionContext().getNumberOfArguments();
		
		// A wrong count is reported as the returned text, such as "Invalid number of arguments 3",
		// rather than by an exception.
		if (num != 2)
		{
			return "Invalid number of arguments " + num;
		}
		
		String param1 = (String)getFunctionContext().getArgument(0).getValueInstance();
		String param2 = (String)getFunctionContext().getArgument(1).getValueInstance();

		setVariable(param1, param2);

		return getVariable(param1);
	}
	
	public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
