package com.selverix.transform.kernel.function;

import java.util.List;

/**
 * Returns the <code>java.util.List</code> of nodes given as arg one.
 * 
 */
public class NODES extends AbstractFunction {

	// Constants
	private static final String DEFAULT_DESCRIPTION = "get a list of all node as defined xpath ";

	private static final String DESCRIPTION_KEY = "function.NODES.description";

	public NODES() {

		// this function's name
		setName("NODES");
		// a description
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		// arg count
		argCount = 1;
	}

	/**
	 * Returns the node list value of arg one.
	 * 
	 * @return The result <code>List</code>.
	 */
	public Object execute() throws Exception {

		// The argument must already hold a List; any other object throws ClassCastException. The
		// list is returned as given.
		List nodes = (List) getFunctionContext().getArgument(0)
				.getValueInstance();

		return nodes;
	}

	/**
	 * Returns List.class
	 * 
	 * @return List.class
	 */
	public Class getReturnType() {
		// Tells callers that the result is a List, not a String.
		return List.class;
	}
}// end NODES
