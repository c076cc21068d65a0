/*
 * Deletes a run of characters from a string, given a 1-based start position and a length that both
 * arrive as numeric strings. execute parses the three arguments and deletes only when the run ends
 * within the string; otherwise it returns the input unchanged. verifyArgument checks the start and
 * length arguments, but only when isNullField reports true: their value must be readable,
 * non-blank and parse as an int.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.util.List;

/**
 * Deletes the segment from where to where+len within str.
 * note Function DELSTR 
 */



public class DELSTR extends AbstractFunction {

	private static final String description = "Deletes the segment from where to where+len within str.";
    private static final String descriptionKey = "function.DELSTR.description";
	static Class stringClass;
	
	public DELSTR() {
		this.setName("DELSTR");
		this.setDescription(descriptionKey, description);

		this.argCount = 3;
	}

	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
	
		String str_input = (String) context.getArgument(0).getValueInstance();
		String str_where = (String) context.getArgument(1).getValueInstance();
		String str_len = (String) context.getArgument(2).getValueInstance();
		
	 	StringBuffer str = new StringBuffer(str_input);
		int where = Integer.parseInt(str_where);
		int len = Integer.parseInt(str_len);
		StringBuffer returnStr = null;
		
		// The run's last 1-based position, where+len-1, must not pass the length; for "abcdef"
		// with where 2 and len 3 that is 4 <= 6, so delete(1, 4) removes "bcd" and leaves "aef".
		if((where+len-1) <= str.toString().length()){
			returnStr = str.delete(where-1, len+where-1);
		}
		else{
			// A run that reaches past the end deletes nothing, so the whole input comes back.
			returnStr = str;
		}
		
		return returnStr.toString();
	}

	/**
	 * Only indices 1 and 2, the start and the length, are checked here; the first argument, the
	 * string itself, is never inspected.
	 */
	@Override
	public void verifyArgument(List argList) throws FunctionException {

		// find null field
		for (int i = 1; i <= 2; i++) {
			PathField f = (PathField) argList.get(i);
			// ignore object
			if (!f.isNullField())
				continue;
			// verify null value
			String value = null;
			try {
				value = f.getValue();
			} catch (LicenseException e) {
			      FunctionException fe = new FunctionException("FATAL_ERROR",
			      "function.run.argValErr", new String[]{this.name, "fail to get value"});
				throw fe;
			}
			if(value == null || value.trim().length() == 0)	{
			      FunctionException fe = new FunctionException("FATAL_ERROR",
			      "function.run.argValErr", new String[]{this.name, "empty value"});
				throw fe;
			}

			try {
				Integer.parseInt(value);
			}catch (NumberFormatException nfe) {
			      FunctionException fe = new FunctionException("FATAL_ERROR",
				      "function.run.argValErr", new String[]{this.name, nfe.getMessage()});
				throw fe;
			}
		}

	}
	
	@Override
	public Class getReturnType() {
		// The String class is looked up once and cached in the static field; classForName rethrows
		// a ClassNotFoundException as NoClassDefFoundError.
		return stringClass == null ? ( stringClass = classForName( "java.lang.String" ) ) : stringClass;
	}
	
	static Class classForName( String className ) {
		try {
			return Class.forName( className );                
		} catch( java.lang.ClassNotFoundException e ) {
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		}
	}
}
