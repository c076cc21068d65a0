package com.selverix.transform.kernel.function;

import org.w3c.dom.Node;

/**
 * Returns the <code>org.w3c.dom.Node</code> given as arg one.
 * 
 */
public class NODE extends AbstractFunction {

	// Constants
	private static final String DEFAULT_DESCRIPTION = "get a node as defined xpath ";

	private static final String DESCRIPTION_KEY = "function.NODE.description";

	public NODE() {

		// this function's name
		setName("NODE");
		// a description
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		// arg count
		argCount = 1;
	}

	/**
	 * Returns the node value of arg one.
	 * 
	 * @return The result <code>Node</code>.
	 */
	public Object execute() throws Exception {

		// The argument must already hold a Node; any other object throws ClassCastException. The
		// node is returned as given.
		Node node = (Node) getFunctionContext().getArgument(0)
					.getValueInstance();

		return node;
	}

	/**
	 * Returns Node.class
	 * 
	 * @return Node.class
	 */
	public Class getReturnType() {
		// Tells callers that the result is a DOM Node, not a String.
		return Node.class;
	}
}// end NODE
