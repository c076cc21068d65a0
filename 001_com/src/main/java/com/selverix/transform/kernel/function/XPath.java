/*
 * Evaluates an XPath expression against a DOM node and returns the string value of the first
 * matching node, or null when the context node is null or nothing matches. An optional third
 * argument supplies the node used to resolve namespace prefixes. If the first search finds nothing
 * and the context is an unprefixed element in a non-empty namespace, the search is repeated on a
 * copy made by SortHelper.cloneAndRemoveNS.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.util.xml.SortHelper;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XPath extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "get value of node from list of nodes ";
	private static final String DESCRIPTION_KEY = "function." + "XPath" + ".description";

	public XPath() {
		setName("XPath");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
	}

	public Object execute() throws Exception {
		String toRet = null;
		org.w3c.dom.Node child = null;
		org.w3c.dom.Node contextNode = (org.w3c.dom.Node) getFunctionContext().getArgument(0).getValueInstance();
		String xpathExpression = (String) getFunctionContext().getArgument(1).getValueInstance();
		if (contextNode != null) {
			org.w3c.dom.Node namespaceNode = null;
			// The namespace node is read only when there are exactly three arguments; with two,
			// the plain form of selectSingleNode is used.
			if (getFunctionContext().getNumberOfArguments() == 3) {
				namespaceNode = (org.w3c.dom.Node) getFunctionContext().getArgument(2).getValueInstance();
			}
			if (namespaceNode != null) {
				child = XPathAPI.selectSingleNode(contextNode, xpathExpression, namespaceNode);

				if (child == null && contextNode.getPrefix() == null && contextNode.getNamespaceURI() != null && contextNode.getNamespaceURI().length() > 0 && contextNode instanceof Element) {
					Node clonedEle = SortHelper.cloneAndRemoveNS(contextNode);
					child = XPathAPI.selectSingleNode(clonedEle, xpathExpression, namespaceNode);
				}
			} else {
				child = XPathAPI.selectSingleNode(contextNode, xpathExpression);

				if (child == null && contextNode.getPrefix() == null && contextNode.getNamespaceURI() != null && contextNode.getNamespaceURI().length() > 0 && contextNode instanceof Element) {
					Node clonedEle = SortHelper.cloneAndRemoveNS(contextNode);
					child = XPathAPI.selectSingleNode(clonedEle, xpathExpression);
				}
			}
		}
		if (child != null) {
			switch (child.getNodeType()) {
				// An element yields the text of its first child only when that child is a text
				// node. An element whose first child is the text x gives "x", while an empty
				// element, or one whose first child is an element, gives "".
				case org.w3c.dom.Node.ELEMENT_NODE :
					org.w3c.dom.Node textNode = child.getFirstChild();
					if (textNode != null && textNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
						toRet = textNode.getNodeValue();
					} else {
						toRet = "";
					}
					break;
				case org.w3c.dom.Node.ATTRIBUTE_NODE :
					toRet = child.getNodeValue();
					break;
				case org.w3c.dom.Node.TEXT_NODE :
					toRet = child.getNodeValue();
					break;
				case org.w3c.dom.Node.CDATA_SECTION_NODE :
					toRet = child.getNodeValue();
					break;
				case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE :
					toRet = child.getNodeValue();
					break;
				case org.w3c.dom.Node.COMMENT_NODE :
					toRet = child.getNodeValue();
					break;
				// Other node types, such as a document node, give the empty string rather than
				// null.
				default :
					toRet = "";
			}
		}
		return toRet;
	}

	public Class getReturnType() {
		return String.class;
	}

}
