package com.selverix.transform.kernel.function;

/**
 * The "LESS_THAN_OR_EQUAL_TO" function.
 *
 */
public class LESS_THAN_OR_EQUAL_TO
extends
AbstractFunction { 
	private static final String descriptionText = "Return one <= two.";

	private static final String descriptionKey = "function.LESS_THAN_OR_EQUAL_TO.description";

	/**
	 * Constructor: set the name and the description of this function.
	 * The arguments are String one,String two.
	 *
	 */
	public LESS_THAN_OR_EQUAL_TO() { 
		setName("LESS_THAN_OR_EQUAL_TO");		
		setDescription(descriptionKey, descriptionText);
	}

	/**
	 * This method is run when a function is called,it accept two strings one and two as parameters
	 * and returns the boolean result of the executed function.
	 * It gets the two strings' value,then checks their value,after compute it,returns a boolean.
     * @return Object; the boolean(true or false) result of the executed function
	 */
	public Object execute() throws Exception{  
		String one = (String)getFunctionContext().getArgument(0).getValueInstance();
		String two = (String)getFunctionContext().getArgument(1).getValueInstance();
		int result = 0;
		if (one != null && two != null) {
			try {
				// When both parse as floats the comparison is numeric, so "10" <= "10.0" is true.
				result=(new Float(one)).floatValue() <= (new Float(two)).floatValue()
					?
					1
					:
					0;
			}
			catch (NumberFormatException nfe) {
				// When either side is non-numeric, compareTo decides: "abc" <= "abd" is true, and
				// "9" <= "10x" is false.
				result=0;
				if (one.compareTo(two) <= 0) result= 1;
			}
		}
		else if(one==null && two==null) {
			// Two nulls count as equal, so null <= null is "true". Exactly one null gives "false".
			return "true";
		}
		else return "false";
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
