package com.selverix.transform.kernel.function;

/**
 *	The "NOT_EQUALS" function.
 *
 */
public class NOT_EQUALS extends AbstractFunction { 
	private static final String descriptionText = "Returns a string value of a boolean that represents "+
            "whether arg one .equals arg two.";

	private static final String descriptionKey = "function.NOT_EQUALS.description";

	/**
	 * Constructor: set the name and the description of this function.
	 * The number of the arguments is 2. 
	 * The arguments are String one , String two.
	 *
	 */
	public NOT_EQUALS() { 
		setName("NOT_EQUALS");		
		setDescription(descriptionKey, descriptionText);
		argCount=2;
	}

	/**
	 * This method is run when a function is called,it accept two strings one and two as parameters
	 * and returns the string result of the executed function.
	 * It gets the two strings' value,then checks their value,after compute it,returns a value of boolean
	 * means one equals two or one not equals two
	 * @return Object;the strings result of the executed function
     */
	public Object execute() throws Exception{  

		String one = (String)getFunctionContext().getArgument(0).getValueInstance();
		String two = (String)getFunctionContext().getArgument(1).getValueInstance();

		// Exact, case-sensitive comparison, so "a" and "A" give "true".
		if (one != null && two != null) {
			return new Boolean(! one.equals(two)).toString();
		} 
		// Any null argument gives "false", including when only one side is null. So null and "x"
		// are not reported as different.
		return new Boolean(false).toString();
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
