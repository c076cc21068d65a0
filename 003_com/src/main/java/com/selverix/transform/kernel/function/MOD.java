package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 *  The "MOD" Function.
 *
 */
public class MOD extends AbstractFunction { 

	private static final String descriptionText = "Returns a string resulting from perform a "+
            "modulus operation on arg one by arg two";

	private static final String descriptionKey = "function.MOD.description";

	/**
	 * Constructor: set the name and the description of this function, set the number of the arguments
	 */
	public MOD() { 
		setName("MOD");
		setDescription(descriptionKey, descriptionText);
		argCount=2;
	}

	/**
	 * This method is called when a function is executed.
     * It accept two strings one and two as parameters and returns the string result of the executed function.
	 *
	 * @return Object - the string result of the executed function.
	 * @throws Exception
	 */
	public Object execute() throws Exception{
		String one = (String)getFunctionContext().getArgument(0).getValueInstance();
		String two = (String)getFunctionContext().getArgument(1).getValueInstance();

		// Java % on doubles keeps the sign of the dividend, so "-7" and "3" give -1.0. A
		// non-numeric argument throws NumberFormatException.
		double answer = Double.parseDouble(one) % Double.parseDouble(two);

		DecimalFormat df = new DecimalFormat("####.###");
		// Between one and ten fraction digits, overriding the three in the pattern, with no
		// grouping separator. So 7 % 3 gives "1.0" and 7.5 % 2 gives "1.5". The decimal separator
		// follows the default locale.
		df.setMinimumFractionDigits(1);
		df.setMaximumFractionDigits(10);
		return df.format(answer);
	}	


	public Class getReturnType() {
		return (stringClass == null) 
				?
					stringClass = classForName("java.lang.String")
				: stringClass;	
	}

	static Class stringClass;

	static Class classForName(String className) {
		try {
    		return Class.forName(className);
    	} 
		catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
	}
}
