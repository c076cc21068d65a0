/*
 * Returns the last day of the month that contains a given date, in MM/dd/yy form. execute parses
 * with a local formatter, moves a local calendar to the month's actual last day and formats it
 * with the same pattern. verifyArgument checks only a null-field argument and parses it with
 * MM/dd/yyyy, which differs from the pattern execute uses.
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
 * Returns the last day of the month represented by the String arg
 * note Function EOM 
 */



public class EOM extends AbstractFunction {
	/**
	 * Shared by every EOM instance. Execute uses its own calendar for each call.
	 */
	private static Calendar calendar = new GregorianCalendar();
	private static SimpleDateFormat formatter = new SimpleDateFormat();
	private static final String description = "Returns the last day of the month represented by the String arg";
    private static final String descriptionKey = "function.EOM.description";
	static Class stringClass;
	
	public EOM() {
		this.setName("EOM");
		this.setDescription(descriptionKey, description);

		this.argCount = 1;
	}

	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
	
		String dateString = (String) context.getArgument(0).getValueInstance();
		// The quoted slashes are literal text, the same as unquoted ones; with "yy", a two-digit
		// year is placed within 80 years before and 20 after the current date, while longer years
		// parse literally.
		SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
		Date myDate = null;
		myDate = (Date) formatter.parse(dateString);
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(myDate);
		// getActualMaximum depends on the month and year held by the calendar: 30 or 31 for most
		// months, and 28 or 29 for February depending on leap years.
		int myDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, myDay);
		Date date = calendar.getTime();
		// Output always uses the two-digit year, so a four-digit input year comes back shortened;
		// a February in a leap year ends on day 29.
		String myStr = formatter.format(date);
		return myStr;
	}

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

		// The check parses with the four-digit-year pattern regardless of the one execute applies.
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
