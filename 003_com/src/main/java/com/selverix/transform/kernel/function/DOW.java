/*
 * Returns the day of the week, as a decimal string, for a date in MM/dd/yyyy form. execute parses
 * with its own formatter and calendar on each call and does not read the static calendar or
 * formatter fields. verifyArgument checks the single argument only when isNullField reports true,
 * parsing it with the same pattern that execute uses.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Returns day of week from dateString.
 * note Function DOW 
 */



public class DOW extends AbstractFunction {
	/**
	 * Shared by every DOW instance. Execute uses its own calendar on each call instead.
	 */
	private static Calendar calendar = new GregorianCalendar();
	private static SimpleDateFormat formatter = new SimpleDateFormat();
	private static final String description = "Returns day of week from dateString.";
    private static final String descriptionKey = "function.DOW.description";
	static Class stringClass;
	
	public DOW() {
		this.setName("DOW");
		this.setDescription(descriptionKey, description);

		this.argCount = 1;
	}

	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
	
		String dateString = (String) context.getArgument(0).getValueInstance();
		// A fresh, default-lenient SimpleDateFormat; parse throws ParseException when no date can
		// be read from the start of the text, and trailing text after a date is ignored.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		Date myDate = null;
		myDate = (Date) formatter.parse(dateString);
		// A new calendar in the default time zone and locale, matching the zone the formatter used
		// to parse.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(myDate);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Saturday yields "7".
		int myDay = calendar.get( Calendar.DAY_OF_WEEK );
		
		return new Integer(myDay).toString();
	}

	/**
	 * Only a null field gets checked; any other argument returns at once and is left for execute
	 * to parse.
	 */
	@Override
	public void verifyArgument(List argList) throws FunctionException {

		// find null field
		PathField f = (PathField) argList.get(0);
		// ignore object
		if (!f.isNullField())
			return;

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

		// Any parse failure is wrapped as a FATAL_ERROR carrying the parser's message.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			formatter.parse(value);
		} catch (Exception pe) {
		      FunctionException fe = new FunctionException("FATAL_ERROR",
			      "function.run.argValErr", new String[]{this.name, pe.getMessage()});
			throw fe;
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
