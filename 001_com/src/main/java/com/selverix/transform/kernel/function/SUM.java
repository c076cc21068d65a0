/*
 * Returns its first argument as a String without change; execute reads the second argument,
 * counted in argCount, nowhere.
 */
package com.selverix.transform.kernel.function;

public class SUM extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Calculate sum of field value.";
	private static final String DESCRIPTION_KEY = "function."+"SUM"+".description";

	public SUM() {
		setName("SUM");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 2;
	}

	public Object execute() throws Exception {
		return (String)
				getFunctionContext().getArgument(0).getValueInstance();
	}

	public Class getReturnType() {
		return String.class;
	}

}
