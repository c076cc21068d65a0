/*
 * Rewrites a time string in another format: argument 1 is the pattern used to parse argument 0,
 * and argument 2 is the pattern used to format the parsed result.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TSTR extends AbstractFunction {
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	private static final String DEFAULT_DESCRIPTION = "Creates a String representation of a time from another Time String and a Format.";
	private static final String DESCRIPTION_KEY = "function." + "TSTR" + ".description";

	public TSTR() {
		setName("TSTR");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 3;
	}

	public Object execute() throws Exception {
		String timeString = (String) getFunctionContext().getArgument(0)
				.getValueInstance();

		String patternString = (String) getFunctionContext().getArgument(1)
				.getValueInstance();

		String formatString = (String) getFunctionContext().getArgument(2)
				.getValueInstance();

		// A fresh formatter made for each call gets a new pattern between parse and format, so
		// "13:45" with "HH:mm" and "hh:mm a" gives "01:45 PM" in an English locale.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(patternString);
		java.util.Date date = sdf.parse(timeString);
		sdf.applyPattern(formatString);
		return sdf.format(date);
	}

	public Class getReturnType() {
		return String.class;
	}

}
