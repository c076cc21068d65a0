/*
 * Formats a number string by a picture string, passing both arguments unchanged to CommonFuncs.val
 * and returning its result as this function's String value.
 */
package com.selverix.transform.kernel.function;

public class STR extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "convert a number to an alpha string, according to a given format(picture).";
	private static final String DESCRIPTION_KEY = "function." + "STR" + ".description";

	public STR() {
		setName("STR");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 2;
	}

	public Object execute() throws Exception {
		String str_number = ((String) getFunctionContext().getArgument(0).getValueInstance());
		String fmtString = ((String) getFunctionContext().getArgument(1).getValueInstance());
		// Both arguments are cast to String, so an argument value of another type fails here with
		// ClassCastException.
		return CommonFuncs.val(str_number, fmtString);
	}

	public Class getReturnType() {
		return String.class;
	}

}
