/*
 * Implements YEAR: it parses a date String in the US short date style and returns its calendar
 * year as a decimal String. When verifyArgument's check applies, it test-parses the same style
 * ahead of time. Bad values then fail as a FunctionException instead of a ParseException from
 * execute.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class YEAR extends AbstractFunction {
    private static Calendar calendar = new GregorianCalendar();
    private static final String DESCRIPTION = "Get the year from the dateString.";
    private static final String DESCRIPTION_KEY = "function.YEAR.description";
	
	static Class stringClass;

	public YEAR() {
		setName("YEAR");
		setDescription(DESCRIPTION_KEY, DESCRIPTION);
		argCount = 1;
	}

	public Object execute() throws Exception {
		String dateString =
			(String) getFunctionContext().getArgument(0).getValueInstance();
		int yearReturn = 0;
		// The US SHORT style reads month/day/year with a two-digit year field. A two-digit year is
		// placed in the window SimpleDateFormat applies relative to now, while a longer year such
		// as 1999 is kept as written. Text after a parsable prefix is ignored, and unparsable
		// input throws ParseException.
		DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		Date date = fmt.parse(dateString);
		// A new Calendar is created for each call, in the default time zone, so executions share
		// no calendar state.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		yearReturn = calendar.get(Calendar.YEAR);
		return new Integer(yearReturn).toString();
	}
		
	public void verifyArgument(List argList) throws FunctionException {
		PathField f = (PathField) argList.get(0);
		// Checks run only when isNullField() returns true; otherwise the argument is accepted
		// without inspection.
		if (!f.isNullField()) {
			return;
		}
		String value = null;
		try {
			value = f.getValue();
		} catch (LicenseException e) {
			FunctionException fe =
				new FunctionException(
					"FATAL_ERROR",
					"function.run.argValErr",
					new String[] { name, "fail to get value" });
			throw fe;
		}
		// Blank values are rejected before parsing, so the error names the empty value rather than
		// a parse failure.
		if (value == null || value.trim().length() == 0) {
			FunctionException fe =
				new FunctionException(
					"FATAL_ERROR",
					"function.run.argValErr",
					new String[] { name, "empty value" });
			throw fe;
		}
		// Uses the same format as execute, so a value accepted here also parses there. A failing
		// parse's message becomes the error reason.
		try {
			DateFormat fmt =
				DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
			fmt.parse(value);
		} catch (ParseException pe) {
			FunctionException fe =
				new FunctionException(
					"FATAL_ERROR",
					"function.run.argValErr",
					new String[] { name, pe.getMessage() });
			throw fe;
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public Class getReturnType() {
		return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
	}
	
}
