package com.selverix.transform.kernel.function;

import java.util.MissingResourceException;

/**
 * 
 * The "INSERT" function which is used to insert a string at a specified position.
 *
 */
public class INSERT extends AbstractFunction { 

	private static final String descriptionText = "Insert substring of sourceStr(from 0 up the pos len),"+
            " into targetStr at position 'where'";

	private static final String descriptionKey = "function.INSERT.description";

	private static final String errorText = "The third argument should greater or equals 0 "+
            "and less than or equals the first argument length";

	private static final String errorKey = "function.INSERT.errMsg";

	/**
	 * Constructor: set the name and the description of this function, set the number of the arguments
	 *
	 */
	public INSERT() { 
		setName("INSERT");
		setDescription(descriptionKey, descriptionText);
		argCount=4;
	}

	/**
	 * This method is called when a function is executed.
	 * It accepts a String targetStr, 
	 * and a String sourceStr, 
	 * an int where, and int len, 
	 * and returns the string result of the executed function.
	 * It insert a string at a specified position.
	 *
	 * @return Object - the string result of the executed function.
	 * @throws Exception; FunctionException can be thrown out if the parameter is an invalid value.
     */
	public Object execute() throws Exception{  

		String str_targetStr = (String)getFunctionContext().getArgument(0).getValueInstance();
		String sourceStr = (String)getFunctionContext().getArgument(1).getValueInstance();
		String str_where = (String)getFunctionContext().getArgument(2).getValueInstance();
		String str_len = (String)getFunctionContext().getArgument(3).getValueInstance();

		StringBuffer returnStr = new StringBuffer();
		StringBuffer targetStr = new StringBuffer(str_targetStr);

		int where=Integer.parseInt(str_where);
		int len=Integer.parseInt(str_len);
		// This runs before the position check, so a len that is negative or larger than sourceStr
		// throws StringIndexOutOfBoundsException even when where is valid. Example: source
		// "abcdef" with len 3 gives "abc".
		String sourceStr_=sourceStr.substring(0, len);

		// where may equal the target length, which appends at the end. Example: target "XYZ",
		// where 1 and "abc" give "XabcYZ"; where 3 gives "XYZabc".
		if (where>=0&&where<=targetStr.length()) {
			returnStr = targetStr.insert(where, sourceStr_);
		}
		else {
			if (com.pelrivan.magicgate.kernel.function.AbstractFunction.functionBundle != null) {
				try {
					returnStr.append(com.pelrivan.magicgate.kernel.function.AbstractFunction.functionBundle.getString(errorKey));
					throw new FunctionException("ERROR",
			            				"function.run.argValErr",  
			            				new String[] {name, returnStr.toString()});
					}
				catch (MissingResourceException mre) {
					returnStr.append(errorText);
					FunctionException fe = new FunctionException("ERROR",
			            				"function.run.argValErr",  
			            				new String[] {name, errorText});  
					throw fe;
				}
			}
			else {
				returnStr.append(errorText);
				FunctionException fe = new FunctionException("ERROR",
		            				"function.run.argValErr",  
		            				new String[] {name, errorText});  
				throw fe;
			}
		}

		return returnStr.toString();
	}	

	/**
	 * return the data-type of the return value	 
	 */
	public Class getReturnType() {
		// The String class is resolved once and cached in a static field shared by every instance.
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
