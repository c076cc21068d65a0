/*
 * Returns the upper-case form of its string argument, using the case rules of the default locale.
 */
package com.selverix.transform.kernel.function;

public class UPPER extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Returns an uppercase version of the String argument.";
	private static final String DESCRIPTION_KEY = "function." + "UPPER" + ".description";

	public UPPER() {
		setName("UPPER");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;
	}

	public Object execute() throws Exception {
		String str = (String) getFunctionContext().getArgument(0)
				.getValueInstance();

		// The argument must be non-null, since toUpperCase is called on it directly; "abc" gives
		// "ABC".
		String upperString = str.toUpperCase();

		return upperString;

	}

	public Class getReturnType() {
		return String.class;
	}

}
