/*
 * Returns the last day of the year that contains a given date, as MM/dd/yy text. execute parses
 * the date with a local formatter and calendar, sets month and day to the calendar's overall
 * maximums and formats the result. verifyArgument checks only a null-field argument, parsing it
 * with MM/dd/yyyy rather than the pattern execute uses.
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
 * Returns last day of the year
 * note Function EOY 
 */



public class EOY extends AbstractFunction {
	/**
	 * Shared by every EOY instance. Execute uses a calendar of its own for each call.
	 */
	private static Calendar calendar = new GregorianCalendar();
	private static SimpleDateFormat formatter = new SimpleDateFormat();
	private static final String description = "Returns last day of the year";
    private static final String descriptionKey = "function.EOY.description";
	static Class stringClass;
	
	public EOY() {
		this.setName("EOY");
		this.setDescription(descriptionKey, description);

		this.argCount = 1;
	}

	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
	
		String dateString = (String) context.getArgument(0).getValueInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
		Date myDate = null;
		myDate = (Date) formatter.parse(dateString);
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(myDate);
		// getMaximum returns the largest value over all months, 31, not the maximum for the parsed
		// month, so the day becomes 31 whatever month the input had.
		int myDay = calendar.getMaximum(Calendar.DAY_OF_MONTH);
		// The maximum MONTH is 11, which is December because months count from zero.
		int myMonth = calendar.getMaximum(Calendar.MONTH);
		// Calendar.set defers recomputation until getTime, so setting day 31 before the month does
		// not roll over in a 30-day month; the result is December 31 of the parsed year.
		calendar.set(Calendar.DAY_OF_MONTH, myDay);
		calendar.set(Calendar.MONTH, myMonth);
		Date date = calendar.getTime();
		// The result is always "12/31/" followed by the two-digit year.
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

		// Parsing here uses the four-digit-year pattern, not execute's quoted two-digit one.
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
