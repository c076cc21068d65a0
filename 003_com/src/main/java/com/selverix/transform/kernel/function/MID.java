package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.util.List;

/**
 * The "MID" function.
 *
 */
public class MID extends AbstractFunction { 

	private static final String descriptionText = "Get substring of string 'item' from index 'start' (one-based)"+
		" for 'length' characters";

	private static final String descriptionKey = "function.MID.description";

	/**
	 * Constructor: set the name and the description of this function, set the number of the arguments
	 */
	public MID() { 
		setName("MID");
		setDescription(descriptionKey, descriptionText);
		argCount=3;
	}

	/**
	 * This method is run when a function is called,it accept three strings item, start and 
	 * length as parameters and returns the string result of the executed function.
     * @return Object - the string result of the executed function.
	 */
	public Object execute() throws Exception{

		String item = (String)getFunctionContext().getArgument(0).getValueInstance();
		String str_start = (String)getFunctionContext().getArgument(1).getValueInstance();
		String str_length = (String)getFunctionContext().getArgument(2).getValueInstance();

		// Start and length are passed on as the unparsed strings.
		return CommonFuncs.substr(item, str_start, str_length);
	}	
	
	/**
	 * check arguments may be parsed to integer	 
	 */
	public void verifyArgument(List argList) throws FunctionException {
		//check the value of the argument is integer or not
		for (int i = 1; i <= 2; i++) {
			// Indices 1 and 2 are the start and length arguments. The item at index 0 is not
			// checked here.
			PathField field = (PathField)argList.get(i);
			if (!field.isNullField()) {
				continue;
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
			// Blank values are rejected before parsing, so they report "empty value" rather than a
			// number-format message.
			if (value == null || value.trim().length() == 0) {
				FunctionException fe = new FunctionException("FATAL_ERROR",
										"function.run.argValErr",  
										new String[] {name, "empty value"});  
				throw fe;
			}
			try {
				// Validation only; the value is discarded. The first argument that fails stops the
				// check.
				Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				FunctionException fe = new FunctionException("FATAL_ERROR",
				            				"function.run.argValErr",  
				            				new String[] {name, nfe.getMessage()});  
				throw fe;
			}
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
