package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.util.List;

/**
 * The "LEFT" function returns the specified number of characters from the left of a string.
 *
 */
public class LEFT extends AbstractFunction { 

	private static final String descriptionText = "Get left part of str up to pos 'len'.";

	private static final String descriptionKey = "function.LEFT.description";

	/**
	 * Constructor: set the name and the description of the function, set the number of the arguments
	 * 
	 */
	public LEFT() { 
		setName("LEFT");
		setDescription(descriptionKey, descriptionText);
		argCount=2;
	}

	/**
	 * This method is called when a function is executed.
	 * It accepts a String item, and a String length. 
	 * It returns the specified number of characters from the left of a string.
	 *
	 * @return Object It is the string result of the executed function.
	 * @throws Exception
	 */
	public Object execute() throws Exception{

		String str = (String)getFunctionContext().getArgument(0).getValueInstance();
		String str_len = (String)getFunctionContext().getArgument(1).getValueInstance();

		// The length must be a decimal int, otherwise NumberFormatException is thrown.
		int len=Integer.parseInt(str_len);

		// len must be in 0..str.length(), otherwise StringIndexOutOfBoundsException is thrown. For
		// "hello" and 3 the result is "hel".
		String returnStr = str.substring(0, len);
		return returnStr;
	}	
	
	/**
	 * check the second argument may be parsed to an integer  
	 */
	public void verifyArgument(List argList) throws FunctionException {
		//check the second argument
		PathField field = (PathField)argList.get(1);
		if (!field.isNullField()) {
			return;
		}
		String value = null;
		try {
			// A LicenseException while reading the value is reported as a FATAL_ERROR argument
			// error with "fail to get value".
			value = field.getValue();
		} catch (LicenseException e) {
			FunctionException fe = new FunctionException("FATAL_ERROR",
            				"function.run.argValErr",  
            				new String[] {name, "fail to get value"});  
			throw fe;
		}
		// Blank and whitespace-only values are rejected here, so they report "empty value" instead
		// of a number-format message.
		if (value == null || value.trim().length() == 0) {
			FunctionException fe = new FunctionException("FATAL_ERROR",
            				"function.run.argValErr",  
            				new String[] {name, "empty value"});  
			throw fe;
		}
		try {
			// Parsed only to validate. The result is discarded, and execute parses the value
			// again.
			Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			FunctionException fe = new FunctionException("FATAL_ERROR",
			            				"function.run.argValErr",  
			            				new String[] {name, nfe.getMessage()});  
			throw fe;
		}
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
