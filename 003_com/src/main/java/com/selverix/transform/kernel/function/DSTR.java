/*
 * Re-formats a date string: the first argument is parsed with the pattern in the second and
 * printed with the pattern in the third. execute demands exactly three arguments and throws
 * otherwise. verifyArgument checks the null-field arguments in the order pattern, date, output
 * pattern, with one SimpleDateFormat carried through all three checks. That order matters because
 * the date is parsed with whatever pattern that formatter last received.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Return the given date String formatted according to the format String argument
 * note Function DSTR
 */



public class DSTR extends AbstractFunction {
	
    private static final String descriptionKey = "function.DSTR.description";
    private static final String description = 
        "Return the given date String formatted according to the format String argument";
	static Class stringClass;

	public DSTR() {
		this.setName("DSTR");
		this.setDescription(descriptionKey, description);
		this.argCount = 3;
	}

	public Object execute() throws Exception {
		
		// Parse paramters
		FunctionContext context = this.getFunctionContext();
		String dateString = null;
		String formatString = null;
		String retValue = null;
		SimpleDateFormat sdf = null;
	
		// getArguments is cast to an Argument array so its length can be checked and its entries
		// read by index.
		Argument[] args = (Argument[])context.getArguments();
		
		// Any count other than three ends in a plain Exception rather than a FunctionException.
		if (args.length == 3)
		{
			dateString = (String)args[0].getValueInstance();
			formatString = (String)args[1].getValueInstance();
			String formatter = (String)args[2].getValueInstance();

			// Parse parameter 1 based on format string
			sdf = new SimpleDateFormat();
			// applyPattern throws IllegalArgumentException for a malformed pattern before any
			// parsing is tried.
			sdf.applyPattern(formatString);
			Date date = (Date)sdf.parse(dateString);

			// Format it according to the formatter argument
			sdf.applyPattern(formatter);
			retValue = sdf.format(date);
		}
			
		else throw (new Exception("Need three parameters."));
		
		return retValue;
	}

	@Override
	public void verifyArgument(List argList) throws FunctionException {
		
		// parse each argument
		PathField f;
		String value;
		// One formatter serves all three checks; the pattern applied for the second argument stays
		// in force when the first argument is parsed.
		SimpleDateFormat sdf = new SimpleDateFormat();
		
		// verify format pattern
		f = (PathField) argList.get(1);
		// ignore object
		if (f.isNullField()) {
			value = null;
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
				sdf.applyPattern(value);
			} catch (Exception pe) {
			      FunctionException fe = new FunctionException("FATAL_ERROR",
				      	"function.run.argValErr", new String[]{this.name, pe.getMessage()});
				throw fe;
			}
		}
		
		// The date is parsed with the pattern from the second argument only if that argument was a
		// null field; otherwise the formatter still holds the default pattern of new
		// SimpleDateFormat(), which depends on the locale.
		f = (PathField) argList.get(0);
		// ignore object
		if (f.isNullField()) {
			value = null;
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
				sdf.parse(value);
			} catch (Exception pe) {
			      FunctionException fe = new FunctionException("FATAL_ERROR",
				      	"function.run.argValErr", new String[]{this.name, pe.getMessage()});
				throw fe;
			}
		}
		
		// The output pattern is checked last; applying it replaces the parse pattern, which the
		// date check has already used.
		f = (PathField) argList.get(2);
		// ignore object
		if (f.isNullField()) {
			value = null;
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
				sdf.applyPattern(value);
			} catch (Exception pe) {
			      FunctionException fe = new FunctionException("FATAL_ERROR",
				      	"function.run.argValErr", new String[]{this.name, pe.getMessage()});
				throw fe;
			}
		}
	}

	@Override
	public Class getReturnType() {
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
