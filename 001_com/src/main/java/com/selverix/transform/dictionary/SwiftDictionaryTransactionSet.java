package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A TransactionSet entry of a dictionary. It holds an ordered list of Loop and Segment kids, which
 * consume input entries in sequence and build the "{4:...}" block on output.
 */
public class SwiftDictionaryTransactionSet implements SwiftDictionaryLoopParent, SwiftDictionarySegmentParent {

	private SwiftDictionary dictionary;
	private String id;
	private String name;
	private String note;
	private List loopKids;

    /**
     * Creates a <code>SwiftDictionaryTransactionSet</code>.
     *
     * @param dictionary The SwiftDictionary it belongs to.
     * @param element The definition from dictionary xml file.
     * @throws SwiftDictionaryException
     */
	public SwiftDictionaryTransactionSet(SwiftDictionary dictionary, Element element) throws SwiftDictionaryException {
		this.dictionary = dictionary;

		// The ID is required. It names the SAX element and the tree element used for output.
		id = element.getAttributeValue("ID");
		if (id == null) {
			throw new SwiftDictionaryException(
				"ERROR",
				"transform.msg.swift.dictionary.id.null",
				new String[] {
					dictionary.getPath(),
					"TransactionSet"});
		}
		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");

		readLoopKids(element);
	}

	/**
	 * Reads the information of LoopKids (Loop and Segment) from the definition of this TransactionSet.
	 *
     * @param element The definition from dictionary xml file.
     * @throws SwiftDictionaryException
	 */
	private void readLoopKids(Element element) throws SwiftDictionaryException {
		loopKids = new ArrayList();

		// Kids are kept in document order, because input parsing hands each one the index left by
		// the previous kid.
		Iterator iter = element.getChildren().iterator();
		Element ele;
		String name;
		SwiftDictionaryLoopKid kid;
		while (iter.hasNext()) {
			ele = (Element)iter.next();
			name = ele.getName();
			kid = null;
			if (name.equals("Loop")) {
				kid = new SwiftDictionaryLoop(this, ele);
			}
			else if (name.equals("Segment")) {
				kid = new SwiftDictionarySegment(this, ele);
			}
			loopKids.add(kid);
		}
	}

    /**
     * Gets the path of this TransactionSet.
     *
     * @return The path.
     */
	public String getPath() {
		return new StringBuffer().append(
				dictionary.getPath()).append("/").append(id).toString();
	}

    /**
     * To parse input text, sending each element tag and its content (List of {id, text, row, col}) as SAX event to the
     * SwiftParser.
     *
     * @param parser The SwiftParser to parse input text.
     * @param transactionSet  The input text.
     * @throws SwiftDictionaryException
     * @throws SwiftInputException
     * @throws SwiftTypeVerifyingException
     * @throws SAXException
     */
	public void parseInput(SwiftParser parser, List transactionSet) throws SwiftDictionaryException, SwiftInputException, SwiftTypeVerifyingException, SAXException {
		parser.startElement(id);

		Iterator iter = loopKids.iterator();
		SwiftDictionaryLoopKid loopKid;
		int index = 0;
		while (iter.hasNext()) {
			loopKid = (SwiftDictionaryLoopKid)iter.next();
			// Each kid starts at the index the previous one returned. A kid that does not match
			// returns the index unchanged, so the next kid sees the same entry.
			index = loopKid.parseInput(parser, transactionSet, index);
		}
		// Unconsumed entries are an error. index + 1 gives the one-based position of the first
		// leftover entry.
		if (index < transactionSet.size()) {
			throw new SwiftInputException(
				null,
				"transform.msg.swift.input.transaction.set.too.long",
				new String[] {
					new StringBuffer().append("").append(index + 1).toString()});
		}

		parser.endElement(id);
	}

    /**
     * To parse the DDF tree to get the corresponding string of SWIFT standard transactionSet.
     *
     * @param tree The XML tree to be parsed.
     * @return The corresponding transactionSet string.
     * @throws SwiftDictionaryException
     * @throws SwiftOutputException
     * @throws SwiftTypeVerifyingException
     */
	public String parseOutput(Node tree)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException {

		StringBuffer output = new StringBuffer();

		// A missing transaction set element leaves output empty, which leads to the exception
		// below.
		Node transactionSet = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(id));
		if (transactionSet != null) {
			Iterator iter = loopKids.iterator();
			SwiftDictionaryLoopKid loopKid;
			while (iter.hasNext()) {
				loopKid = (SwiftDictionaryLoopKid)iter.next();
				output.append(loopKid.parseOutput(transactionSet));
			}
		}

		// The check runs before the braces are added, so a set whose kids all produced "" is
		// rejected rather than written as "{4:}".
		if (output.length() == 0) {
			throw new SwiftOutputException(
				null,
				"transform.msg.swift.output.no.transaction.set");
		}
		output.insert(0, "{4:");
		output.append("}");

		return output.toString();
	}

	public String toString() {
		try {
			return toString(0);
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}

	public String toString(int indent) throws SwiftDictionaryException {
		String ind = SwiftToolkit.makeIndent(indent);

		StringBuffer sb = new StringBuffer();
		sb.append(ind);
		sb.append("<").append("TransactionSet").append(
				" ").append(
						"ID").append(
								"=\"").append(
										id).append(
												"\"").append(
													" ").append(
														"Name").append(
																"=\"").append(
																	name).append(
																			"\"").append(" ").append(
																				"Note").append(
																						"=\"").append(
																						note).append(
																									"\">\n");
		Iterator iter = loopKids.iterator();
		SwiftDictionaryLoopKid dicLoop;
		while (iter.hasNext()) {
			dicLoop = (SwiftDictionaryLoopKid)iter.next();
			sb.append(dicLoop.toString(indent + 1));
		}
		sb.append(ind);
		sb.append("</").append("TransactionSet").append(">\n");
		return sb.toString();
	}

	/**
	 * Gets the dictionary Element object of this SWIFTDictionary for DictionaryGenerator in GUI.
	 *
	 * @return The dictionary Element object for Gui
	 * @throws SwiftDictionaryException
	 */
	public Element getGuiDictionary() throws SwiftDictionaryException {
		// A non-empty Name becomes the element's text, ahead of each kid's GUI element.
		Element dic = new Element(SwiftToolkit.toElementName(id));
		if (name != null && name.length() > 0) {
			dic.addContent(name);
		}

		Iterator iter = loopKids.iterator();
		SwiftDictionaryLoopKid loopKid;
		while (iter.hasNext()) {
			loopKid = (SwiftDictionaryLoopKid)iter.next();
			dic.addContent(loopKid.getGuiDictionary());
		}

		return dic;
	}
}
