package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.XmlUtils;

/**
 * This class is a Java representation of the TransactionSet elements.
 * 
 */
public class SwiftTransactionSet implements Locatable, Pathable {

	private SwiftDictionary dictionary;
	private String transactionSetId;
	private String name;
	private String note;
	private List/* <SwiftDictionaryItem> */loops;

	/**
	 * Build the transaction set from its TransactionSet element, which has the attributes ID,
	 * Name and Note and contains Loop and Segment elements.
	 * 
	 * @param parent
	 * @param element
	 */
	public SwiftTransactionSet(SwiftDictionary parent, Element element)
			throws DictionaryException {
		dictionary = parent;
		transactionSetId = element.getAttributeValue("ID");
		// ID is required; Name and Note may be missing and then stay null.
		if (transactionSetId == null) {
			throw new DictionaryException("ERROR",
					DictionaryException.MSG_ID_NULL, new String[] { parent.getId(),
							"TransactionSet" });
		}

		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");
		loadLoops(element);
	}

	/**
	 * Load all the Loop and Segment elments for this transaction set.
	 */
	private void loadLoops(Element element) throws DictionaryException {
		loops = new ArrayList();
		List children = element.getChildren();
		Iterator iter = children.iterator();
		SwiftDictionaryItem kid;
		Element ele;
		while (iter.hasNext()) {
			ele = (Element) iter.next();
			String tag = ele.getName();
			kid = null;
			if (tag.equals("Loop"))
				kid = new Loop(this, ele);
			else if (tag.equals("Segment")) {
				kid = new SwiftSegment(this, ele);
			}
			loops.add(kid);
		}
	}

	/**
	 * Return a description for diagnosis. dictionaty/transactionSet
	 */
	public String getDescription() {
		return dictionary.getId() + "/" + transactionSetId;
	}

	/**
	 * Parse the SWIFT transaction set.
	 */
	public void parse(SwiftParser parser, List segments) throws DictionaryException,
			SwiftInputException, SwiftMatchException, SAXException {

		parser.startTag(transactionSetId);

		Iterator iter = loops.iterator();
		int nextIndex = 0;
		while (iter.hasNext()) {
			SwiftDictionaryItem loop = (SwiftDictionaryItem) iter.next();
			// Each item starts at the segment index returned by the one before it, so item order
			// must follow segment order.
			nextIndex = loop.parseTransaction(parser, segments, nextIndex);
		}
		// Unconsumed segments are an error, reported 1-based. With 5 segments and nextIndex 3, the
		// message gives "4".
		if (nextIndex < segments.size())
			throw new SwiftInputException(null, "transform.msg.swift.input.transaction.set.too.long",
					new String[] { "" + (nextIndex + 1) });
		parser.endTag(transactionSetId);
	}

	/**
	 * Generate the SWIFT transaction set. Fails if nothing is generated from the XML tree.
	 * 
	 */
	public String generate(Node root) throws DictionaryException, SwiftOutputException,
			SwiftMatchException {
		StringBuffer sb = new StringBuffer();
		// The element is found by the same XML-safe name that toElement writes, so the ID itself
		// need not be a valid XML name.
		Node transactionSetElement = XmlUtils
				.findChild(root, XmlUtils.toXmlName(transactionSetId));

		if (transactionSetElement != null) {
			Iterator iter = loops.iterator();
			SwiftDictionaryItem loop;
			while (iter.hasNext()) {
				loop = (SwiftDictionaryItem) iter.next();
				sb.append(loop.formatSegment(transactionSetElement));
			}
		}
		// This is checked before wrapping, so a missing TransactionSet element, or items that all
		// produce nothing, fail instead of returning "{4:}".
		if (sb.length() == 0)
			throw new SwiftOutputException(null, "transform.msg.swift.output.no.transaction.set");
		// The body is wrapped as a block, so "ABC" becomes "{4:ABC}".
		sb.insert(0, "{4:");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Return the xml representation of the <code>SwiftTransationSet</code> object.
	 */
	public String toString() {
		try {
			// Never throws; a failure is returned as the exception text.
			return toXmlString(0);
		} catch (Exception ex) {
			return ex.toString();
		}
	}

	/**
	 * Return the xml representation, indented by the given level.
	 */
	public String toXmlString(int level) throws DictionaryException {
		String indent = XmlUtils.indent(level);
		StringBuffer sb = new StringBuffer();
		sb.append(indent);
		// A missing Name or Note is written as "null".
		sb.append("<").append("TransactionSet").append(" ").append(
				"ID").append("=\"").append(transactionSetId).append("\"").append(
				" ").append("Name").append("=\"").append(name).append("\"")
				.append(" ").append("Note").append("=\"").append(note).append(
						"\">\n");
		SwiftDictionaryItem dicLoop;
		for (Iterator iter = loops.iterator(); iter.hasNext();) {
			dicLoop = (SwiftDictionaryItem) iter.next();
			sb.append(dicLoop.toXmlString(level + 1));
		}
		sb.append(indent);
		sb.append("</").append("TransactionSet").append(">\n");
		return sb.toString();
	}

	/**
	 * Return the JDOM Element object for the dictionary XML.
	 * 
	 */
	public Element toElement() throws DictionaryException {
		Element dic = new Element(XmlUtils.toXmlName(transactionSetId));
		// Name becomes text content only when it is not empty.
		if (name != null && name.length() > 0) {
			dic.addContent(name);
		}
		Iterator iter = loops.iterator();
		SwiftDictionaryItem loop;
		while (iter.hasNext()) {
			loop = (SwiftDictionaryItem) iter.next();
			dic.addContent(loop.toElement());
		}
		return dic;
	}
}
