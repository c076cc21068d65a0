/*
 * Computes the first day of the year for a date string in MM/dd/yy form and returns it in the same
 * form, working on a calendar from getCalendar that is handed back afterwards.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SOY extends AbstractFunction {
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	private static final String DEFAULT_DESCRIPTION = "Return a String representation of the start of year given by the date String argument.";
	private static final String DESCRIPTION_KEY = "function." + "SOY" + ".description";

	public SOY() {
		setName("SOY");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;

	}

	public Object execute() throws Exception {
		Calendar calendar = getCalendar();
		String dateString = (String) getFunctionContext().getArgument(0)
				.getValueInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
		Date myDate = formatter.parse(dateString);
		calendar.setTime(myDate);
		// The calendar minimums are January for MONTH and 1 for DATE, so "07/04/23" becomes
		// "01/01/23"; the parsed two-digit year is kept.
		int myDay = calendar.getMinimum(Calendar.DATE);
		int myMonth = calendar.getMinimum(Calendar.MONTH);
		calendar.set(Calendar.MONTH, myMonth);
		calendar.set(Calendar.DATE, myDay);
		java.util.Date date = calendar.getTime();
		String myStr = formatter.format(date);
		returnCalendar(calendar);
		return myStr;
	}

	public Class getReturnType() {
		return String.class;
	}

}
