/*
 * Extracts a substring from a one-based start for a given length, handing the item and both
 * numeric arguments, still as strings, to CommonFuncs.substr.
 */
package com.selverix.transform.kernel.function;

public class SUBSTR extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Get substring of string 'item' from index 'start' (one-based) for 'length' characters.";
	private static final String DESCRIPTION_KEY = "function." + "SUBSTR" + ".description";

	public SUBSTR() {
		setName("SUBSTR");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 3;
	}

	public Object execute() throws Exception {
		String item = (String) getFunctionContext().getArgument(0)
				.getValueInstance();
		String str_start = (String) getFunctionContext().getArgument(1)
				.getValueInstance();
		String str_length = (String) getFunctionContext().getArgument(2)
				.getValueInstance();

		// This method only casts the three arguments; it does no parsing of start or length
		// itself.
		return CommonFuncs.substr(item, str_start, str_length);
	}

	public Class getReturnType() {
		return String.class;
	}

}
