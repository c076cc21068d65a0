package com.selverix.transform.kernel.function;

/**
 * The "LESS_THAN" function.
 *
 */
public class LESS_THAN
extends
AbstractFunction { 
	private static final String descriptionText = "Return one < two.";

	private static final String descriptionKey = "function.LESS_THAN.description";

	/**
	 * Constructor: set the name and the description of this function.
	 * The arguments are String one , String two.
	 *
	 */
	public LESS_THAN() { 
		setName("LESS_THAN");		
		setDescription(descriptionKey, descriptionText);
	}

	/**
	 * This method is run when a function is called,it accept two strings one and two as parameters
	 * and returns the string result of the executed function.
	 * It gets the two strings' value,then checks their value,after compute it,returns a new string.
	 * @return Object;the strings result of the executed function it means it true or false
     */
	public Object execute() throws Exception{  
		String one = (String)getFunctionContext().getArgument(0).getValueInstance();
		String two = (String)getFunctionContext().getArgument(1).getValueInstance();
		int result = 0;
		// If either argument is null, result stays 0 and "false" is returned.
		if (one != null && two != null) {
			try {
				// Both strings are compared as floats first, so "9" < "10" is true. Exponent forms
				// count too: "1e1" is 10.
				result=(new Float(one)).floatValue() < (new Float(two)).floatValue()
					?
					1
					:
					0;
			}
			catch (NumberFormatException nfe) {
				// If either side is not a number, both fall back to case-sensitive lexicographic
				// order. There "9" < "10x" is false because '9' sorts after '1'.
				result=0;
				if (one.compareTo(two) < 0) result= 1;
			}
		}
		return (new Boolean((result > 0))).toString();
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
		} catch (ClassNotFoundException e) {  
			throw new NoClassDefFoundError(e.getMessage());   
		}
	}

}
