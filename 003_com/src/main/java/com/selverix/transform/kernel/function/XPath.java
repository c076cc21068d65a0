/*
 * Implements the XPath script function: it selects the first node matching an XPath expression
 * under a DOM context node and returns that node's text. The arguments are the context node, the
 * expression and, when exactly three are given, a node for resolving namespace prefixes. Selection
 * goes through XPathAPI.selectSingleNode, with one retry against a copy made by
 * DomUtil.cloneElement. The node type of the match then decides which text is returned.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.util.xml.DomUtil;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XPath extends AbstractFunction {
	private static final String DESCRIPTION = "get value of node from list of nodes ";
	private static final String DESCRIPTION_KEY = "function.XPath.description";
	
	static Class stringClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * construct a XPath function
	 * 
	 */
	public XPath() {
		setName("XPath");
		setDescription(DESCRIPTION_KEY, DESCRIPTION);
	}

	public Object execute()
		throws Exception {
		// Stays null when the context node is null or nothing matches. Callers therefore get null
		// here, where XPathEval returns the empty string.
		String toRet = null;

		Node contextNode = (Node) getFunctionContext().getArgument(0).getValueInstance();
		String xpathExpression = (String) getFunctionContext().getArgument(1).getValueInstance();

		Node child = null;
		if (contextNode != null) {
			Node namespaceNode = null;
			// Any other argument count, or a null third argument, leaves namespaceNode null and
			// takes the two-argument path.
			if (getFunctionContext().getNumberOfArguments() == 3) {
				namespaceNode = (Node) getFunctionContext().getArgument(2).getValueInstance();
			}
			if (namespaceNode != null) {
				child = XPathAPI.selectSingleNode(contextNode, xpathExpression, namespaceNode);
				// If node does not have a prefix but has a namespace, retry on a cloned element
				if (child == null && contextNode.getPrefix() == null
				&& (contextNode.getNamespaceURI() != null && contextNode.getNamespaceURI().length() > 0)
					&& (contextNode instanceof Element)){
					// Reached only when the first query found nothing and the context is an
					// Element with a non-empty namespace URI but no prefix. The same expression
					// and namespace node are then run against the cloned element.
					Node clonedEle = DomUtil.cloneElement(contextNode);
					child = XPathAPI.selectSingleNode(clonedEle, xpathExpression, namespaceNode);
				}
			} else {
				child = XPathAPI.selectSingleNode(contextNode, xpathExpression);
				if (child == null && contextNode.getPrefix() == null
				&& (contextNode.getNamespaceURI() != null && contextNode.getNamespaceURI().length() > 0)
					&& (contextNode instanceof Element)){
					Node clonedEle = DomUtil.cloneElement(contextNode);
					// This is the same retry as above, without a namespace node.
					child = XPathAPI.selectSingleNode(clonedEle, xpathExpression);
				}
			}
		}
		if (child != null) {

			// These int node types are defined in org.w3c.dom.Node

			switch (child.getNodeType()) {
				// Document and fragment matches return the empty string rather than their
				// contents.
				case Node.DOCUMENT_NODE :
				case Node.DOCUMENT_FRAGMENT_NODE :
					toRet = "";
					break;

				case Node.ELEMENT_NODE :
					// Only the first child counts, and only if it is a text node.
					// <a>hi<b/>there</a> gives "hi", while <a><b>x</b></a> or an empty element
					// gives the empty string.
					Node textNode = child.getFirstChild();
					if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE) {
						toRet = textNode.getNodeValue();
					} else {
						toRet = "";
					}
					break;
				case Node.ATTRIBUTE_NODE :
					toRet = child.getNodeValue();
					break;
				case Node.TEXT_NODE :
					toRet = child.getNodeValue();
					break;
				case Node.CDATA_SECTION_NODE :
					toRet = child.getNodeValue();
					break;
				case Node.PROCESSING_INSTRUCTION_NODE :
					toRet = child.getNodeValue();
					break;
				case Node.COMMENT_NODE :
					toRet = child.getNodeValue();
					break;
				case Node.ENTITY_REFERENCE_NODE :
				case Node.ENTITY_NODE :
				case Node.NOTATION_NODE :
				case Node.DOCUMENT_TYPE_NODE :
				// Entity, notation and doctype nodes, and any type not listed, also map to the
				// empty string.
				default :
					toRet = "";
					break;
			}

		}

		return toRet;
	}

	public Class getReturnType() {
		return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
	}

}
