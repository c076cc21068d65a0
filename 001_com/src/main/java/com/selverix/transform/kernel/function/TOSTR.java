/*
 * Converts its single argument of any type to a String through toString, and returns null when the
 * argument value is null.
 */
package com.selverix.transform.kernel.function;

public class TOSTR extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Convert any data type to String type";
	private static final String DESCRIPTION_KEY = "function."+"TOSTR"+".description";

	public TOSTR() {
		setName("TOSTR");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;
	}

	/**
	 * Unlike most functions here, the argument is not cast, so a value of any type is accepted.
	 */
	public Object execute() throws Exception {
		Object str = getFunctionContext().getArgument(0).
		getValueInstance();

		return str == null ? null : str.toString();
	}

	public Class getReturnType() {
		return String.class;
	}

}
