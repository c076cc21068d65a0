/*
 * Replays a W3C DOM tree as SAX events on a ContentHandler. output walks elements depth-first: it
 * sends startElement with the attributes, then non-blank text as characters, then child elements
 * recursively, then endElement. endDocument follows only the top-level Node or Document call.
 * startElement and endElement each emit a single tag, for callers that drive the traversal
 * themselves.
 */
package com.selverix.transform.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DOM2SAX {
	private static boolean DEBUG = true;

	private static String NAMESPACE_ATTR = "xmlns";

	ContentHandler contentHandler = null;

	public DOM2SAX(ContentHandler handler) {
		this.contentHandler = handler;
	}

	/**
	 * as document or element to process
	 * 
	 * @param node
	 * @throws SAXException
	 */
	public void output(Node node) throws SAXException {
		short type = node.getNodeType();
		// A Document is replayed from its root element; other node types produce no events.
		if (Node.DOCUMENT_NODE == type) {
			Document document = (Document) node;
			Element root = document.getDocumentElement();
			// root has static type Element, so the Element overload runs instead of this method
			// again.
			output(root);
			contentHandler.endDocument();
		} else if (Node.ELEMENT_NODE == type) {
			Element element = (Element) node;
			output(element);
			contentHandler.endDocument();
		}
	}

	/**
	 * process document
	 * 
	 * @param document
	 * @throws SAXException
	 */
	public void output(Document document) throws SAXException {
		Element root = document.getDocumentElement();
		this.output(root);
		contentHandler.endDocument();
	}

	/**
	 * process element
	 */
	public void output(Element element) throws SAXException {
		String localName = element.getLocalName();
		String namespaceURI = element.getNamespaceURI();
		String prefix = element.getPrefix();
		String qName = element.getNodeName();
		AttributesImpl atts = new AttributesImpl();
		// contains namespace
		if (element.hasAttributes()) {
			NamedNodeMap nnm = element.getAttributes();
			for (int i = 0; i < nnm.getLength(); i++) {
				Node attrNode = nnm.item(i);

				String attrUri = attrNode.getNamespaceURI();
				String attrQName = attrNode.getNodeName();
				String attrLocalName = attrNode.getLocalName();
				String attrPrefix = attrNode.getPrefix();
				String attrValue = attrNode.getNodeValue();

				// Namespace declarations, prefixed "xmlns:p" or plain "xmlns", are passed with
				// empty local name and URI, keeping only the qualified name; every attribute type
				// is passed as null.
				if (NAMESPACE_ATTR.equals(attrPrefix)
						|| NAMESPACE_ATTR.equals(attrLocalName)) {
					attrLocalName = "";
					attrUri = "";
				}
				// attrURI is null; not having namespace
				atts.addAttribute(attrUri, attrLocalName, attrQName, null,
						attrValue);

			}
		}

		contentHandler.startElement(namespaceURI, localName, qName, atts);

		if (element.hasChildNodes()) {
			NodeList list = element.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				short type = child.getNodeType();
				// Whitespace-only text is dropped. Comments, CDATA sections and processing
				// instructions are skipped, because only text and element nodes are handled.
				if (type == Node.TEXT_NODE) {
					String content = child.getNodeValue();
					if (content != null && content.trim().length() > 0) {
						contentHandler.characters(content.toCharArray(),
								0, content.length());
					}
				} else if (type == Node.ELEMENT_NODE) {
					// Child events fall between this element's start and end events, keeping SAX
					// nesting; the recursive call sends no endDocument.
					output((Element) child);
				}
			}
		}

		contentHandler.endElement(namespaceURI, localName, qName);

	}

	/**
	 * for debug
	 * 
	 * @param line
	 */
	private void print(String line) {
		if (DEBUG)
			System.out.println(line);
	}
	
	/**
	 * Emits only the start tag, with the same attribute mapping as output; the caller must send
	 * any children and then the matching endElement.
	 */
	public void startElement(Node element)throws SAXException {
		String localName = element.getLocalName();
		String namespaceURI = element.getNamespaceURI();
		String prefix = element.getPrefix();
		String qName = element.getNodeName();
		AttributesImpl atts = new AttributesImpl();
		// contains namespace
		if (element.hasAttributes()) {
			NamedNodeMap nnm = element.getAttributes();
			for (int i = 0; i < nnm.getLength(); i++) {
				Node attrNode = nnm.item(i);

				String attrUri = attrNode.getNamespaceURI();
				String attrQName = attrNode.getNodeName();
				String attrLocalName = attrNode.getLocalName();
				String attrPrefix = attrNode.getPrefix();
				String attrValue = attrNode.getNodeValue();

				if (NAMESPACE_ATTR.equals(attrPrefix)
						|| NAMESPACE_ATTR.equals(attrLocalName)) {
					attrLocalName = "";
					attrUri = "";
				}
				// attrURI is null; not having namespace
				atts.addAttribute(attrUri, attrLocalName, attrQName, null,
						attrValue);

			}
		}

		contentHandler.startElement(namespaceURI, localName, qName, atts);	
	}
	
	/**
	 * Closes a tag opened by startElement, using the same names read from the node.
	 */
	public void endElement(Node element) throws SAXException{
		String localName = element.getLocalName();
		String namespaceURI = element.getNamespaceURI();
		String prefix = element.getPrefix();
		String qName = element.getNodeName();
		contentHandler.endElement(namespaceURI, localName, qName);
	}
}
