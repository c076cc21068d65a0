package com.selverix.transform.kernel.function;

import java.text.NumberFormat;

/**
 * The "INTVAL" function which is used to return int from string.
 *
 */
public class INTVAL extends AbstractFunction { 

	private static final String descriptionText = "Return int from string.";

	private static final String descriptionKey = "function.INTVAL.description";

	/**
	 * Constructor: set the name and the description of this function.
	 * The number of the arguments is 1. 
	 * The argument is the numeric string.
	 *
	 */
	public INTVAL() { 
		setName("INTVAL");		
		setDescription(descriptionKey, descriptionText);
		argCount=1;
	}

	/**
	 * This method is called when a function is executed.
	 * It accepts a numeric string as parameter 
	 * and returns its int value as a string.
	 * 
	 * @return Object; the string result of the executed function
     */
	public Object execute() throws Exception{  

		String numericString = (String)getFunctionContext().getArgument(0).getValueInstance();
		int value = 0;
		
		// Uses the default locale, so the separators follow that locale. parse reads only a
		// leading number and ignores the rest: with a US locale "12.7kg" gives 12.7. Text with no
		// leading number throws ParseException.
		NumberFormat nf = NumberFormat.getInstance();
		Number num = nf.parse(numericString);
		// Fractions are truncated toward zero, so -3.9 becomes -3.
		value = num.intValue();
		
		return (new Integer(value)).toString();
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
