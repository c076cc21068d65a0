package com.selverix.transform.kernel.function;

/**
 * The "NUM_CHR" function which is used to Gets the ASCII char at ASCII(number).
 *
 */
public class NUM_CHR extends AbstractFunction { 

	private static final String descriptionText = "Gets the ASCII char at ASCII(number).";

	private static final String descriptionKey = "function.NUM_CHR.description";

	/**
	 * Constructor: set the name and the description of this function, set the number of the arguments.
	 * The argument is the number.
	 *
	 */
	public NUM_CHR() { 
		setName("NUM_CHR");
		setDescription(descriptionKey, descriptionText);
		argCount=1;
	}

	/**
	 * This method is called when a function is executed.
	 * It accepts the number as a parameter, and returns the string result of the executed function.
     * Gets the ASCII char at ASCII(number).
	 *
	 * @return Object - the string result of the executed function.
	 * @throws Exception
     */
	public Object execute() throws Exception{  
		String str_number = (String)getFunctionContext().getArgument(0).getValueInstance();
		char ch=' ';
		// Non-integer input throws NumberFormatException before the range check.
		int number=Integer.parseInt(str_number);

		// Only printable ASCII 32..126 is converted. Anything else, such as "10" or "200", is
		// returned unchanged as the original text.
		if(number<32||number>126)
		{
			return str_number;
		}
		else
		{
			// Example: 65 gives "A", and 32 gives a single space.
			ch=(char)(number);
		}

		return (new Character(ch)).toString();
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
