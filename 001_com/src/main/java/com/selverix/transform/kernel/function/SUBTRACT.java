/*
 * Subtracts the second numeric string from the first with BigDecimal and returns the exact
 * difference as a string.
 */
package com.selverix.transform.kernel.function;

import java.math.BigDecimal;

public class SUBTRACT extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Returns a string resulting from subtracting arg two from arg one.";
	private static final String DESCRIPTION_KEY = "function.SUBTRACT.description";

	public SUBTRACT() {
		setName("SUBTRACT");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 2;

	}

	public Object execute() throws Exception {
		String one = (String) getFunctionContext().getArgument(0)
				.getValueInstance();
		String two = (String) getFunctionContext().getArgument(1)
				.getValueInstance();

		if (one == null || one.length() == 0) {
			one = "0";
		}
		if (two == null || two.length() == 0) {
			two = "0";
		}
		// The result keeps the larger scale of the two inputs, so "5" minus "1.50" gives "3.50".
		// Null or empty inputs count as zero, and text that is not a number throws
		// NumberFormatException.
		return new BigDecimal(one).subtract(new BigDecimal(two)) + "";

	}

	public Class getReturnType() {
		return String.class;
	}

}
