/*
 * Ties the dictionary's trailer block to at most one Loop definition, the first Loop child found.
 * Parsing runs openTrailer, then parseField for each name/value pair, which hands the pair to the
 * loop, and then closeTrailer, so the fields nest inside the trailer element. render walks every
 * DOM child carrying the trailer's element name and joins the loop's formatted pairs inside one
 * "{5:" ... "}" wrapper, dropping the block when nothing was written.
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

/**
 * Trailer part, enclosed in {5:...}
 */
public class DictionaryTrailer implements DictionaryParent {
	private SwiftDictionary dictionary;
	private String trailerId;
	/**
	 * Stays null when the definition has no Loop child; then fields are ignored and render returns
	 * "".
	 */
	private DictionaryLoop loop;

	public DictionaryTrailer(SwiftDictionary dictionary, Element element)
			throws DictionaryException {
		this.dictionary = dictionary;

		this.trailerId = element.getAttributeValue("ID");
		if (this.trailerId == null) {
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null",
							new String[] { dictionary.getPath(), "TRAILER" });
		}

		this.loadLoop(element);
	}

	private void loadLoop(Element element) throws DictionaryException {
		// Only the first Loop child is used; any further Loop children are ignored.
		Iterator iter = element.getChildren("Loop").iterator();
		if (iter.hasNext()) {
			Element ele = (Element) iter.next();
			this.loop = new DictionaryLoop(this, ele);
		}
	}

	@Override
	public String getPath() {
		// Path is the dictionary's path plus "/" plus the trailer ID.
		return this.dictionary.getPath() + "/" + this.trailerId;
	}

	public void openTrailer(SwiftParser parser) throws DictionaryException,
			SwiftParserException, SwiftTypeException, SAXException {
		// Must come before any parseField call so the fields nest inside the trailer element.
		parser.startElement(this.trailerId);
	}

	public void parseField(
			SwiftParser parser, String name, String value, int row, int col)
			throws DictionaryException, SwiftParserException, SwiftTypeException, SAXException {
		// Without a loop, fields are dropped without error.
		if (this.loop != null) {
			this.loop.parseNameValue(parser, name, value, row, col);
		}
	}

	public void closeTrailer(SwiftParser parser) throws DictionaryException,
			SwiftParserException, SwiftTypeException, SAXException {
		// Closes the element opened by openTrailer; the calls must be paired.
		parser.endElement(this.trailerId);
	}

	public String render(Node tree) throws DictionaryException, SwiftOutputException, SwiftTypeException {
		StringBuffer output = new StringBuffer();
		output.append("{5:");

		// Every matching DOM child is rendered, and their pairs are joined in document order into
		// the same block.
		Iterator iter = SwiftToolkit.getChildren(tree, SwiftToolkit.toElementName(this.trailerId)).iterator();
		while (iter.hasNext()) {
			Node trailer = (Node) iter.next();

			if (this.loop != null) {
				String pairs = this.loop.formatPairs(trailer);
				if (pairs.length() > 0) {
					output.append(pairs);
				}
			}
		}
		output.append("}");
		// A length of 4 means only "{5:}" was written, so an empty trailer produces no text at
		// all.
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

	public String toXml(int indent) throws DictionaryException {
		String ind = SwiftToolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb
				.append(ind)
				.append("<").append("TRAILER").append(" ")
				.append("ID").append("=\"").append(this.trailerId).append("\">\n");

		if (this.loop != null) {
			// The loop is written one level deeper than the TRAILER tag.
			sb.append(this.loop.toXml(indent + 1));
		}
		sb.append(ind).append("</").append("TRAILER").append(">\n");
		return sb.toString();
	}

	public Element toElement() throws DictionaryException {
		// Builds an element named after the trailer ID, holding the loop's element when there is
		// one.
		Element dic = new Element(SwiftToolkit.toElementName(this.trailerId));
		if (this.loop != null) {
			dic.addContent(this.loop.toElement());
		}
		return dic;
	}

}
