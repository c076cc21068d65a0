package com.selverix.transform.kernel.function;

/**
 * The "LTRIM" function which is used to Removes leading white space.
 *
 */
public class LTRIM extends AbstractFunction { 

	private static final String descriptionText = "Removes leading white space from str.";

	private static final String descriptionKey = "function.LTRIM.description";

	/**
	 * Constructor: set the name and the description of this function, set the number of the arguments
	 *
	 */
	public LTRIM() { 
		setName("LTRIM");
		setDescription(descriptionKey, descriptionText);
		argCount=1;
	}

	/**
	 * This method is called when a function is executed.
	 * It accept a string input_str as a parameter
	 * and returns the string result of the executed function.
	 * Removes leading white space from str.
	 *
	 * @return Object - the string result of the executed function.
	 * @throws Exception
     */
	public Object execute() throws Exception{  

		String input_str = (String)getFunctionContext().getArgument(0).getValueInstance();
		if (input_str == null)
		{
			return null;
		}
		int i =0;
		String LTRIMString="";
		StringBuffer str = new StringBuffer(input_str);

		// Character.isWhitespace covers spaces, tabs and line breaks, but not the no-break space
		// U+00A0, which is kept.
		while (i<str.length() && Character.isWhitespace(str.charAt(i)))
		{
			i ++;
		}

		// Empty or all-whitespace input yields "". Trailing whitespace is untouched, so "  ab "
		// gives "ab ".
		if (i >= str.length())
		{
			LTRIMString = "";
		}
		else
		{
			str = str.delete(0,i);
			LTRIMString = str.toString();
		}

		return LTRIMString;
	}	

	/**
	 * return the data-type of the return value	 
	 */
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
