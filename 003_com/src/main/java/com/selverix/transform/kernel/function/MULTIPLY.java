package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 * The "MULTIPLY" function.
 *
 */
public class MULTIPLY extends AbstractFunction 
{ 

	private static final String descriptionText = "Returns a string resulting from multiplying arg two and arg one";

	private static final String descriptionKey = "function.MULTIPLY.description";

	/**
	 * Constructor: set the name and the description of this function, set the number of the arguments
	 */
	public MULTIPLY() 
	{ 
		setName("MULTIPLY");
		setDescription(descriptionKey, descriptionText);
		argCount=2;
	}

	/**
	 * This method is run when a function is called,it accept two strings one and two as parameters.
	 * It returns the string result of the executed function.
	 *
	 * @return Object - the string result of the executed function.
	 * @throws Exception
	 */
	public Object execute() throws Exception
	{
		String one = (String)getFunctionContext().getArgument(0).getValueInstance();
		String two = (String)getFunctionContext().getArgument(1).getValueInstance();

		// A non-numeric argument throws NumberFormatException. parseDouble also accepts exponent
		// forms such as "1e3".
		double answer = Double.parseDouble(one) * Double.parseDouble(two);

		DecimalFormat df = new DecimalFormat("####.###");
		// Between one and ten fraction digits: 2.5 * 4 gives "10.0", and 0.1 * 3
		// (0.30000000000000004 as a double) rounds to "0.3". The decimal separator follows the
		// default locale.
		df.setMinimumFractionDigits(1);
		df.setMaximumFractionDigits(10);
		return df.format(answer);
	}	


	public Class getReturnType() 
	{
		return (stringClass == null) 
				?
					stringClass = classForName("java.lang.String")
				: stringClass;	
	}

	static Class stringClass;

	static Class classForName(String className) 
	{
		try 
		{
    		return Class.forName(className);
    	} 
		catch (ClassNotFoundException e) 
		{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
	}

}
