package com.selverix.transform.kernel.function;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

/**
 * XPathEval
 */
public class XPathEval extends AbstractFunction {

    /**
     * Property key
     */
    private static final String DESCRIPTION_KEY = "function.XPathEval.description";

    private static final String DEFAULT_DESCRIPTION = "Evaluation from xpath expression on choosed node";

    public XPathEval() {
        super();
        setName("XPathEval");
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // variable argCount, at runtime, it should 2 or 3
        argCount = -1;
    }

    /**
     * @see Function#execute()
     */
    public Object execute() throws Exception {
        Node context = (Node) getFunctionContext().getArgument(0).getValueInstance();
        String xpathExpr = (String) getFunctionContext().getArgument(1).getValueInstance();
        Node xpathContext = null;

        // The third argument is optional. Without it the two-argument XPathAPI.eval is used, with
        // no separate namespace node.
        if (getFunctionContext().getNumberOfArguments() == 3) {
            xpathContext = (Node) getFunctionContext().getArgument(2).getValueInstance();
        }

        return evalXPath(context, xpathExpr, xpathContext);
    }

    /**
     * Perform XPath evaluation.
     * 
     * @param context
     *            Node: the context node
     * @param xpath
     *            String: Xpath expression
     * @param namespaceNode
     *            Node: the namespace node
     * @return Object: xpath evaluation result
     */
    public static Object evalXPath(Node context, String xpath, Node namespaceNode) throws Exception {
        XObject ret = null;

        // A null context node skips evaluation, so the function returns an empty string instead of
        // throwing.
        if (context != null) {
            if (namespaceNode != null) {
                ret = XPathAPI.eval(context, xpath, namespaceNode);
            } else {
                ret = XPathAPI.eval(context, xpath);
            }
        }

        // Every XPath result, whether node-set, number or boolean, is returned in string form,
        // which matches getReturnType.
        return (ret == null) ? "" : ret.toString();
    }

    /**
     * @see Function#getReturnType()
     */
    public Class getReturnType() {
        return String.class;
    }
}
