/*
 * Returns its string argument with leading and trailing characters at or below the space character
 * removed, and passes null through unchanged.
 */
package com.selverix.transform.kernel.function;

public class TRIM extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Return string with whitespace removed from beginning and end.";
	private static final String DESCRIPTION_KEY = "function." + "TRIM" + ".description";

	public TRIM() {
		setName("TRIM");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;
	}

	public Object execute() throws Exception {
		String str = (String) getFunctionContext().getArgument(0)
				.getValueInstance();

		if (str == null) {
			return null;
		} else {
			// For example, "  a b " becomes "a b"; spaces between other characters are kept.
			return str.trim();
		}
	}

	public Class getReturnType() {
		return String.class;
	}

}
