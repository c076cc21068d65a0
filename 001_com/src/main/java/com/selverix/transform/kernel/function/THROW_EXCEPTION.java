/*
 * Always ends the call with a FunctionException. The message is the value of the single argument,
 * or a fixed default text when the argument count is not exactly one.
 */
package com.selverix.transform.kernel.function;

public class THROW_EXCEPTION extends AbstractFunction {

	public THROW_EXCEPTION() {
		setName("THROW_EXCEPTION");
		setDescription("throws an exception, an optional param adds a message");
	}

	public Object execute() throws Exception {
		com.pelrivan.magicgate.kernel.function.Argument[] argList = getFunctionContext()
				.getArguments();
		String error = "Error thrown by THROW_EXCEPTION";
		if (argList.length == 1) {
			error = (String) argList[0].getValueInstance();
		}

		throw new FunctionException("ERROR", "function.run.runtimeErr",
				new String[] { name, error });

	}

	/**
	 * The declared String type is reported even though execute never returns normally.
	 */
	public Class getReturnType() {
		return String.class;
	}
}
