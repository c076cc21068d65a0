/*
 * Parses the argument as hours, minutes and seconds and returns the seconds field as text, so
 * "10:20:30" gives "30".
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**********************************************
 * SECOND function
 *********************************************/
public class SECOND extends AbstractFunction
{
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

	private static final String DEFAULT_DESCRIPTION = "Returns the seconds value from timeString.";

	private static final String DESCRIPTION_KEY = "function.SECOND.description";

	public SECOND()
	{
		this.setName("SECOND");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;
	}

	public Object execute() throws Exception
	{
		// The calendar is borrowed and handed back with returnCalendar once the seconds are read.
		Calendar calendar = this.getCalendar();

		String timeString = (String) this.getFunctionContext().getArgument(0).getValueInstance();

		int secondReturn = 0;

		// A new formatter is built on each call. hh is the 1-12 hour field, and a string that
		// fails to parse throws ParseException.
		SimpleDateFormat sdfmt = new SimpleDateFormat("hh':'mm':'ss");

		Date date = sdfmt.parse(timeString);

		calendar.setTime(date);

		secondReturn = calendar.get(Calendar.SECOND);

		this.returnCalendar(calendar);

		return (new Integer(secondReturn)).toString();
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
