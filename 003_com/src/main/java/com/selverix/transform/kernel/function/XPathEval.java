/*
 * Implements XPathEval: it evaluates an XPath expression of any result type against a DOM context
 * node through XPathAPI.eval. It returns the result's toString() form. An optional third argument
 * supplies the node used to resolve namespace prefixes.
 */
package com.selverix.transform.kernel.function;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

public class XPathEval extends AbstractFunction {
	private static final String DESCRIPTION = "Evaluation from xpath expression on choosed node";
	private static final String DESCRIPTION_KEY = "function.XPathEval.description";
	
	static Class stringClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * construct a XPathEval function
	 * 
	 */
	public XPathEval() {
		setName("XPathEval");
		setDescription(DESCRIPTION_KEY, DESCRIPTION);
		this.argCount = -1;
	}

	public Object execute()
		throws Exception {
		Node contextNode = (Node) getFunctionContext().getArgument(0).getValueInstance();
		String xpathExpression = (String) getFunctionContext().getArgument(1).getValueInstance();

		XObject object = null;
		// A null context node skips evaluation and yields the empty string, whereas XPath returns
		// null in that case.
		if (contextNode != null) {
			Node namespaceNode = null;
			// Only an argument count of exactly three reads a namespace node. A null third
			// argument falls back to evaluation without one.
			if (getFunctionContext().getNumberOfArguments() == 3) {
				namespaceNode = (Node) getFunctionContext().getArgument(2).getValueInstance();
			}
			if (namespaceNode != null) {
				object = XPathAPI.eval(contextNode, xpathExpression, namespaceNode);
			} else {
				object = XPathAPI.eval(contextNode, xpathExpression);
			}
		}
		// A null result is turned into the empty string, so callers never receive null from this
		// method.
		return (object!=null)?object.toString():"";
	}

	public Class getReturnType() {
		return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
	}

}
