package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * the "MONTH" function.
 *
 */
public class MONTH extends AbstractFunction 
{ 

	private static final String descriptionText = "Gets the Month value from the dateString";

	private static final String descriptionKey = "function.MONTH.description";

	static private Calendar calendar = new GregorianCalendar();
	static private SimpleDateFormat formatter = new SimpleDateFormat();

	/**
	 * Constructor: set the name and the description of this function, set the number of the arguments
	 */
	public MONTH() 
	{ 
		setName("MONTH");
		setDescription(descriptionKey, descriptionText);
		argCount=1;
	}

	/**
	 * This method is run when a function is called,it accept a string parameter formatted like this "mm/dd/yyyy".
	 * I returns the string result of the extracted Month value from dateString.
	 * It will return a string format like this '12'.
	 *
	 * @return Object - the string result of the extracted Month value from dateString.
	 * @throws Exception
	 */
	public Object execute() throws Exception
	{
		String dateString = (String)getFunctionContext().getArgument(0).getValueInstance();

		int monthReturn = 0;
		
		// The US SHORT style is the M/d/yy pattern. A four-digit year is accepted as written
		// rather than being mapped into a century window.
		DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, java.util.Locale.US);
		Date date = fmt.parse(dateString);
		calendar.setTime(date);
		// Calendar.MONTH is zero-based (January is 0), so adding 1 gives 1..12. A December date
		// returns "12".
		monthReturn = calendar.get(Calendar.MONTH) + 1 ;
		return (new Integer(monthReturn)).toString();
	}

	/**
	 * check argument may be parsed to date	 
	 */
	public void verifyArgument(List argList) throws FunctionException {
		//check the value of the argument is parsed to Date or not
		PathField field = (PathField)argList.get(0);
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
		// Blank values are rejected before parsing, so they report "empty value" instead of a
		// parse message.
		if (value == null || value.trim().length() == 0) {
			FunctionException fe = new FunctionException("FATAL_ERROR",
            				"function.run.argValErr",  
            				new String[] {name, "empty value"});  
			throw fe;
		}
		try {
			// Uses the same style and locale as execute, so a value accepted here also parses
			// there.
			DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, java.util.Locale.US);
			fmt.parse(value);
		} catch (ParseException pe) {
			FunctionException fe = new FunctionException("FATAL_ERROR",
			            				"function.run.argValErr",  
			            				new String[] {name, pe.getMessage()});  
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
