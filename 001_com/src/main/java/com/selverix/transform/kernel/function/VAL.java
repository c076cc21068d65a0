/*
 * Parses a string into a number using a DecimalFormat pattern given as the second argument, and
 * returns the number's toString form.
 */
package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

public class VAL extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Convert an alpha string to number, according to a given format(picture).";
	private static final String DESCRIPTION_KEY = "function." + "VAL" + ".description";

	public VAL() {
		setName("VAL");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 2;
	}

	public Object execute() throws Exception {
		String str_number = ((String) getFunctionContext().getArgument(0).getValueInstance());
		String fmtString = ((String) getFunctionContext().getArgument(1).getValueInstance());
		DecimalFormat formatter = null;
		Number number = null;

		formatter = new DecimalFormat(fmtString);
		// Grouping in the input is dropped: "1,234.50" with "#,##0.00" parses to 1234.5 and
		// returns "1234.5". Input that does not start with a number throws ParseException.
		number = formatter.parse(str_number);
		return number.toString();
	}

	public Class getReturnType() {
		return String.class;
	}

}
