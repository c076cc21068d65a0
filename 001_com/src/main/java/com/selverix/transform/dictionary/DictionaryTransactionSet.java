/*
 * Holds the transaction-set definition as an ordered list of loops and segments and runs them in
 * that order. parse shares one index into the list of input lines across all children: each child
 * starts where the previous one stopped, an optional child that does not match leaves the index
 * unchanged, and lines left over at the end are an error. render lets each child format its part
 * of the DOM subtree, concatenates the results and wraps them in "{4:" ... "}". Unlike the user
 * and trailer blocks, an empty transaction set is an error rather than being omitted.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParserException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Root node for the transaction-set part of the dictionary, enclosed in {4:...}
 */
public class DictionaryTransactionSet implements DictionaryParent, DictionarySegmentParent {
	private SwiftDictionary dictionary;

	/**
	 * transactionSetId names both the parser element and the DOM child looked up during rendering.
	 */
	private String transactionSetId, transactionSetName, note;

	// A transaction-set contains only loops and segments(both extends DictionaryItem)
	private List children;

	public DictionaryTransactionSet(SwiftDictionary dictionary, Element element) 
			throws DictionaryException {
		this.dictionary = dictionary;

		this.transactionSetId = element.getAttributeValue("ID");
		if (this.transactionSetId == null) {
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null",
							new String[] { dictionary.getPath(), "TransactionSet" });
		}

		this.transactionSetName = element.getAttributeValue("Name");
		this.note = element.getAttributeValue("Note");

		this.loadChildren(element);
	}

	/**
	 * Keeps the children in document order, which is the order input lines must appear in and the
	 * order output is written.
	 */
	private void loadChildren(Element element) throws DictionaryException {
		this.children = new ArrayList();

		// Reads loops and segments
		Iterator iter = element.getChildren().iterator();
		while (iter.hasNext()) {
			Element ele = (Element) iter.next();
			String name = ele.getName();

			DictionaryItem kid = null;
			if (name.equals("Loop")) {
				kid = new DictionaryLoop(this, ele);
			}
			else if (name.equals("Segment")) {
				kid = new DictionarySegment(this, ele);
			}
			this.children.add(kid);
		}
	}

	@Override
	public String getPath() {
		// Path is the dictionary's path plus "/" plus the transaction-set ID.
		return this.dictionary.getPath() + "/" + this.transactionSetId;
	}

	public void parse(SwiftParser parser, List transactionSet) 
			throws DictionaryException, SwiftParserException, SwiftTypeException, SAXException {
		// Opened before any child runs so every parsed segment nests under the transaction-set
		// element.
		parser.startElement(this.transactionSetId);

		Iterator iter = this.children.iterator();
		// The index is threaded through every child's parseInput; a child returns it unchanged
		// when it consumes nothing.
		int index = 0;
		while (iter.hasNext()) {
			DictionaryItem loopKid = (DictionaryItem) iter.next();

			index = loopKid.parseInput(parser, transactionSet, index);
		}

		// Unconsumed lines are an error giving the one-based number of the first one: index 5 is
		// reported as "6".
		if (index < transactionSet.size()) {
			throw new SwiftParserException(null, "transform.msg.swift.input.transaction.set.too.long",
					new String[] { "" + (index + 1) });
		}
		parser.endElement(this.transactionSetId);
	}

	public String render(Node tree) throws DictionaryException, SwiftOutputException, SwiftTypeException {
		StringBuffer output = new StringBuffer();

		// An absent DOM child leaves the output empty, which then throws below.
		Node transactionSet = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(this.transactionSetId));
		if (transactionSet != null) {
			Iterator iter = this.children.iterator();
			while (iter.hasNext()) {
				DictionaryItem loopKid = (DictionaryItem) iter.next();

				output.append(loopKid.parseOutput(transactionSet));
			}
		}

		// The check runs before the wrapper is added, so it tests only the children's output.
		if (output.length() == 0) {
			throw new SwiftOutputException(null, "transform.msg.swift.output.no.transaction.set");
		}
		output.insert(0, "{4:");
		output.append("}");
		return output.toString();
	}

	@Override
	public String toString() {
		try {
			return this.toXml(0);
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}

	/**
	 * Writes the definition back as a TransactionSet tag with each child one indent level deeper.
	 */
	public String toXml(int indent) throws DictionaryException {
		String ind = SwiftToolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb
				.append(ind)
				.append("<").append("TransactionSet").append(" ")
				.append("ID").append("=\"").append(this.transactionSetId).append("\"").append(" ")
				.append("Name").append("=\"").append(this.transactionSetName).append("\"").append(" ")
				.append("Note").append("=\"").append(this.note).append("\">\n");

		Iterator iter = this.children.iterator();
		while (iter.hasNext()) {
			DictionaryItem dicLoop = (DictionaryItem) iter.next();
			sb.append(dicLoop.toXml(indent + 1));
		}
		sb.append(ind).append("</").append("TransactionSet").append(">\n");
		return sb.toString();
	}

	public Element toElement() throws DictionaryException {
		// Elements don't have space or punctuations.
		Element dic = new Element(SwiftToolkit.toElementName(this.transactionSetId));

		// The name is added as text only when it is non-empty.
		if (this.transactionSetName != null && this.transactionSetName.length() > 0) {
			dic.addContent(this.transactionSetName);
		}

		Iterator iter = this.children.iterator();
		while (iter.hasNext()) {
			DictionaryItem loopKid = (DictionaryItem) iter.next();
			dic.addContent(loopKid.toElement());
		}

		return dic;
	}

}
