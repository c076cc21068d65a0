/*
 * Ties the dictionary's user block to at most one Loop definition, the first Loop child found.
 * Parsing runs openUser, then parseField for each name/value pair, which the loop handles, and
 * then closeUser, so the fields nest inside the user element. render walks every DOM child
 * carrying the user element name and joins the loop's formatted pairs inside one "{3:" ... "}"
 * wrapper, omitting the block when nothing was written.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParserException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.SwiftToolkit;

import java.util.Iterator;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DictionaryUser implements DictionaryParent {
	private SwiftDictionary dictionary;

	private String userId;

	/**
	 * Null when the definition has no Loop child; then fields are ignored and render returns "".
	 */
	private DictionaryLoop loop;

	public DictionaryUser(SwiftDictionary dictionary, Element element)
			throws DictionaryException {
		this.dictionary = dictionary;

		this.userId = element.getAttributeValue("ID");
		if (this.userId == null) {
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null",
							new String[] { dictionary.getPath(), "USER" });
		}

		this.loadLoop(element);
	}

	private void loadLoop(Element element) throws DictionaryException {
		// Only the first Loop child is read; any further ones are ignored.
		Iterator iter = element.getChildren("Loop").iterator();
		if (iter.hasNext()) {
			Element ele = (Element) iter.next();
			this.loop = new DictionaryLoop(this, ele);
		}
	}

	@Override
	public String getPath() {
		// Path is the dictionary's path plus "/" plus the user ID.
		return this.dictionary.getPath() + "/" + this.userId;
	}

	public void openUser(SwiftParser parser) throws DictionaryException,
			SwiftParserException, SwiftTypeException, SAXException {
		// Must come before any parseField call so the fields nest inside the user element.
		parser.startElement(this.userId);
	}

	public void parseField(SwiftParser parser, String name, String value, int row, int col)
			throws DictionaryException, SwiftParserException, SwiftTypeException, SAXException {
		// Without a loop, fields are dropped without error.
		if (this.loop != null) {
			this.loop.parseNameValue(parser, name, value, row, col);
		}
	}

	public void closeUser(SwiftParser parser) throws DictionaryException,
			SwiftParserException, SwiftTypeException, SAXException {
		// Closes the element opened by openUser; the calls must be paired.
		parser.endElement(this.userId);
	}

	public String render(Node tree) throws DictionaryException, SwiftOutputException, SwiftTypeException {
		StringBuffer output = new StringBuffer();
		output.append("{3:");

		// Every matching DOM child contributes its pairs, in document order, to the same block.
		Iterator iter = SwiftToolkit.getChildren(tree, SwiftToolkit.toElementName(this.userId)).iterator();
		while (iter.hasNext()) {
			Node user = (Node) iter.next();

			if (this.loop != null) {
				String pairs = this.loop.formatPairs(user);
				if (pairs.length() > 0) {
					output.append(pairs);
				}
			}
		}
		output.append("}");
		// Length 4 means only "{3:}" was written, so an empty user block yields "".
		return (output.length() == 4 ? "" : output.toString());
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
	 * Writes the definition back as a USER tag, with the loop one indent level deeper.
	 */
	public String toXml(int indent) throws DictionaryException {
		String ind = SwiftToolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("<").append("USER").append(" ")
				.append("ID").append("=\"").append(this.userId).append("\">\n");
		if (this.loop != null) {
			sb.append(this.loop.toXml(indent + 1));
		}
		sb.append(ind).append("</").append("USER").append(">\n");
		return sb.toString();
	}

	public Element toElement() throws DictionaryException {
		// Builds an element named after the user ID, holding the loop's element when there is one.
		Element dic = new Element(SwiftToolkit.toElementName(this.userId));

		if (this.loop != null) {
			dic.addContent(this.loop.toElement());
		}

		return dic;
	}

}
