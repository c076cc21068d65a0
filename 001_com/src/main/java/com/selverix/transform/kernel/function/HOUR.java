/*
 * Parses a time string in HH:mm:ss form and returns its hour, 0 to 23, as a decimal string.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Return hour value from a time string.
 */
public class HOUR extends AbstractFunction
{
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	private static final String DEFAULT_DESCRIPTION = "Returns the hour value from timeString.";
	private static final String DESCRIPTION_KEY = "function.HOUR.description";

	/**
	 * Constructor for the HOUR object
	 */
	public HOUR()
	{
		setName( "HOUR" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 1;
	}

	/**
	 * Returns the hour value from a string
	 */
	public Object execute() throws Exception
	{
		Calendar calendar = getCalendar();
		String timeString = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
		int hourReturn = 0;
		// A new formatter is built on each call; the input must contain colons, e.g. "14:05:30"
		// gives "14".
		SimpleDateFormat sdfmt = new SimpleDateFormat("HH':'mm':'ss");
		Date date = sdfmt.parse(timeString);		
		calendar.setTime(date);
		// HOUR_OF_DAY uses the 24-hour clock, so "00:30:00" gives "0", not "12".
		hourReturn = calendar.get(Calendar.HOUR_OF_DAY);		
		returnCalendar(calendar);
		return new Integer(hourReturn).toString();
		
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
