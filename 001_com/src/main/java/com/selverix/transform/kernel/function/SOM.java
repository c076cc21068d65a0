/*
 * Computes the first day of the month for a date string in MM/dd/yy form and returns it in the
 * same form, using a calendar taken from getCalendar and handed back with returnCalendar.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SOM extends AbstractFunction {
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	private static final String DEFAULT_DESCRIPTION = "Return a String representation of the first day of the month represented by the date String argument.";
	private static final String DESCRIPTION_KEY = "function." + "SOM" + ".description";

	public SOM() {
		setName("SOM");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;

	}

	/**
	 * Parsing and formatting use the same pattern, so "03/15/24" becomes "03/01/24"; input the
	 * pattern cannot parse throws ParseException to the caller.
	 */
	public Object execute() throws Exception {
		Calendar calendar = getCalendar();
		String dateString = (String) getFunctionContext().getArgument(0)
				.getValueInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
		Date myDate = null;
		myDate = formatter.parse(dateString);
		calendar.setTime(myDate);
		int myDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, myDay);
		java.util.Date date = calendar.getTime();
		String myStr = formatter.format(date);
		returnCalendar(calendar);
		return myStr;

	}

	public Class getReturnType() {
		return String.class;
	}

}
