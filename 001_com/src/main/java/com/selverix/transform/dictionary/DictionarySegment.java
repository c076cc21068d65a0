/*
 * Holds one segment definition read from a Segment XML element and its child Element definitions,
 * and uses it both to parse input lines into a message tree and to render a DOM tree back into
 * ":tag:value" text. On input, parseInput takes the line at the given index of the transaction-set
 * list and matches its tag against the segment ID, either exactly or through a lowercase
 * placeholder letter and the Options list. It then feeds the line's text through each
 * DictionaryElement in order and returns the index of the next unread line. On output, parseOutput
 * finds the segment's DOM child and tries each option in turn through formatSegment, keeping every
 * failure so it can report them if a mandatory segment yields no text. The option list is parsed
 * on first use and kept in the options field.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.MessageNode;
import com.selverix.transform.parser.SwiftParserException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DictionarySegment implements DictionaryItem, DictionaryNode {
	/**
	 * Delimiter between option letters in the Options attribute, e.g. "A|F|K"; StringTokenizer
	 * treats it as a delimiter set and skips empty tokens between adjacent separators.
	 */
	public final static String SEPARATOR = "|";

	private DictionarySegmentParent parent;
	/**
	 * requirement "M" marks a mandatory segment, and any other value, null included, makes it
	 * optional; dataType, when set, must equal the line text on exact-tag input and the first
	 * child's text on output.
	 */
	private String segmentId, segmentName, requirement, dataType, optionsSpec, note;
	/**
	 * elements keeps the DictionaryElement definitions in document order, which is the order they
	 * consume text; options stays null until parseOptions runs and remains null when there is no
	 * Options attribute.
	 */
	private List elements, options;

	public DictionarySegment(DictionarySegmentParent parent, Element element)
			throws DictionaryException {
		this.parent = parent;

		this.segmentId = element.getAttributeValue("ID");
		if (this.segmentId == null) {
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null",
							new String[] { parent.getPath(), "Segment" });
		}

		// Segments inside a loop need an ID of two digits and an optional letter
		if (parent instanceof DictionaryLoop) {
			// Checks the ID format: "20" and "20C" pass, while "2", "2A0" (second character not a
			// digit) and "20C1" (too long) are rejected.
			int len = this.segmentId.length();
			boolean goodId = (len == 2 || len == 3);
			if (goodId) {
				goodId = (Character.isDigit(this.segmentId.charAt(0))
						&& Character.isDigit(this.segmentId.charAt(1)));
				if (goodId && len == 3) {
					goodId = Character.isLetter(this.segmentId.charAt(2));
				}
			}
			if (!goodId) {
				throw new DictionaryException("ERROR",
						"transform.msg.swift.dictionary.id.format.error",
						new String[] { getPath(), this.segmentId });
			}
		}

		this.segmentName = element.getAttributeValue("Name");
		this.requirement = element.getAttributeValue("Req");
		this.dataType = element.getAttributeValue("Type");
		this.optionsSpec = element.getAttributeValue("Options");
		this.note = element.getAttributeValue("Note");

		this.loadElements(element);
	}

	/**
	 * Takes only direct children named "Element", in order, and passes this segment to each as its
	 * owner.
	 */
	private void loadElements(Element element) throws DictionaryException {
		this.elements = new ArrayList();

		Iterator iter = element.getChildren("Element").iterator();
		while (iter.hasNext()) {
			Element ele = (Element) iter.next();
			this.elements.add(new DictionaryElement(this, ele));
		}
	}

	// Parses the options on first use and caches them
	private List parseOptions() throws DictionaryException {
		// With no Options attribute this returns null on every call, and callers read null as "no
		// options"; otherwise the list is built once and reused.
		if (this.options == null && this.optionsSpec != null) {
			this.options = new ArrayList();

			StringTokenizer st = new StringTokenizer(this.optionsSpec, SEPARATOR);
			while (st.hasMoreTokens()) {
				String option = st.nextToken();
				// Options need to be just one uppercase letter
				if (option.length() > 1 || !Character.isUpperCase(option.charAt(0))) {
					throw new DictionaryException("ERROR",
						"transform.msg.swift.dictionary.options.error",
						new String[] { getPath() });
				}
				this.options.add(option);
			}
		}
		return this.options;
	}

	/**
	 * Returns the zero-based position of the letter in the option list, or -1 when it is absent or
	 * there are no options; with Options "A|F|K", "F" gives 1.
	 */
	public int indexOfOption(String option) throws DictionaryException {
		int n = 0;
		List options = this.parseOptions();
		if (options != null) {
			Iterator iter = options.iterator();
			while (iter.hasNext()) {
				String item = (String) iter.next();
				if (item.equals(option)) {
					return n;
				}
				n++;
			}
		}
		return -1;
	}

	public String getSegmentId() {
		return this.segmentId;
	}

	@Override
	public final String getPath() {
		// Path is the parent's path plus "/" plus the segment ID, used to locate errors.
		return this.parent.getPath() + "/" + this.segmentId;
	}

	/**
	 * Parses into a throwaway root node first, so nothing reaches the parser unless the whole
	 * segment parsed without an exception.
	 */
	@Override
	public int parseInput(SwiftParser parser, List transactionSet, int index)
			throws DictionaryException, SwiftParserException, SwiftTypeException, SAXException {
		// Build tree in fake node
		MessageNode parent = new MessageNode("fake");

		// Build tree in fake node
		int next = this.parseInput(parent, transactionSet, index);

		// Report tree of fake node
		Iterator iter = parent.getChildren().iterator();
		while (iter.hasNext()) {
			MessageNode node = (MessageNode)iter.next();
			// Replays the finished subtree as parser events, in the order the nodes were added.
			node.writeTo(parser);
		}
		return next;
	}

	/**
	 * Returns the index unchanged when an optional segment is skipped, and index + 1 when the line
	 * was consumed.
	 */
	@Override
	public int parseInput(MessageNode parent, List transactionSet, int index)
			throws DictionaryException, SwiftParserException, SwiftTypeException, SAXException {
		// Running out of lines is only an error for a mandatory segment; an optional one just
		// reports nothing consumed.
		if (index >= transactionSet.size()) {
			if (!"M".equals(this.requirement)) {
				return index;
			}
			// Transaction-Set ends prematurely
			throw new SwiftParserException(null, "transform.msg.swift.input.transaction.set.end.error");
		}

		// Each list entry is an Object[] of tag, text after the tag, row and column.
		Object[] triple = (Object[]) transactionSet.get(index);
		String tag = (String) triple[0];
		String message = (String) triple[1];
		int row = ((Integer) triple[2]).intValue(), col = ((Integer) triple[3]).intValue();

		// The line's tag either equals the ID exactly, or the ID ends with a
		// lowercase letter (implied for two-character IDs) that stands for the
		// option letter of the tag, e.g. ID "50a" matches tag "50A".
		int typeExprIndex = -1;
		boolean matched = false;
		if (tag.equals(this.segmentId)) {
			// An exact tag match still fails when Type is set and the line text is not equal to
			// it.
			matched = (this.dataType == null ? true : this.dataType.equals(message));
		}
		else {
			// For a two-character ID such as "50" the placeholder 'a' is implied; for "50a" the
			// last character is stripped to "50". An ID such as "20C" ends in an uppercase letter
			// and so only matches exactly.
			String subid = this.segmentId;
			char placeholder = 'a';
			if (this.segmentId.length() > 2) {
				subid = this.segmentId.substring(0, this.segmentId.length() - 1);
				placeholder = this.segmentId.charAt(this.segmentId.length() - 1);
			}
			if (Character.isLowerCase(placeholder)
					&& tag.substring(0, tag.length() - 1).equals(subid)) {
				// Example: ID "50a", Options "A|F|K", tag "50K": the prefix "50" matches,
				// indexOfOption("K") gives 2, and that index picks the element format below.
				typeExprIndex = this.indexOfOption(tag.substring(tag.length() - 1));
				matched = (typeExprIndex >= 0);
			}
		}
		// A non-matching optional segment leaves the line for the next dictionary item to try.
		if (!matched) {
			if (!"M".equals(this.requirement)) {
				return index;
			}
			// Transaction-Set does not contain a line expected by this
			// dictionary
			String input = ":" + tag + ":" + message;
			if (this.dataType == null) {
				// Row is reported one-based, so row 0 shows as "1".
				throw new SwiftParserException(null, "transform.msg.swift.input.segment.matching.error",
						new String[] { getPath(), input, "" + (row + 1) }, row, col, input.length());
			}
			throw new SwiftParserException(null, "transform.msg.swift.input.segment.matching.error.type",
					new String[] { getPath(), input, "" + (row + 1), this.dataType }, row, col, input.length());
		}
		// The line is consumed only once it has matched.
		index++;

		// A Swift field may spans more lines, we use temp node to store parsing
		// result
		MessageNode node = new MessageNode(this.segmentId);

		try {
			Iterator iter = this.elements.iterator();
			int textIndex = 0;

			// Input is ("message" + ErrorColumn), the start of input is "col"
			// So, textIndex starts after ":FieldTag:", means "col + tag.length() + 2".
			col += tag.length() + 2;

			// Each element reads from textIndex and returns where the next one starts;
			// typeExprIndex is -1 on an exact match.
			while (iter.hasNext()) {
				DictionaryElement dicElement = (DictionaryElement) iter.next();
				textIndex = dicElement.parseInput(node, message,
					textIndex, row, col, typeExprIndex);
			}

			// Text left over after the last element is reported as too long, starting at the first
			// unread character.
			if (textIndex < message.length()) {
				throw new SwiftParserException(null, "transform.msg.swift.input.too.long",
					new String[] { "" + (row + 1), message, message
							.substring(textIndex) },
					row, col + textIndex, message.length() - textIndex);
			}
		} catch (SwiftParserException iex) {
			// The stored index is already one past the matched line, because it was incremented
			// before parsing began.
			iex.errorPosition = index;
			throw iex;
		} catch (SwiftTypeException vex) {
			vex.index = index;
			throw vex;
		}
		// The node joins the tree only when no exception was thrown.
		parent.addChild(node);
		return index;
	}

	/**
	 * Parses a single text through the elements straight into parser events between start and end
	 * of the segment element, with no tag matching and no option index.
	 */
	public void parseText(SwiftParser parser, String text, int row, int col) throws DictionaryException,
			SwiftParserException, SwiftTypeException, SAXException {
		parser.startElement(this.segmentId);

		Iterator iter = this.elements.iterator();
		int index = 0;
		while (iter.hasNext()) {
			DictionaryElement dicElement = (DictionaryElement) iter.next();
			index = dicElement.parseInput(parser, text, index, row, col);
		}

		if (index < text.length()) {
			throw new SwiftParserException(null, "transform.msg.swift.input.too.long",
				new String[] { "" + (row + 1), text, text.substring(index) },
				row, col + index, text.length() - index);
		}
		parser.endElement(this.segmentId);
	}

	/**
	 * Returns "" for an absent or empty optional segment and a full ":tag:...\n" line otherwise; a
	 * mandatory segment with no text throws.
	 */
	@Override
	public String parseOutput(Node tree) throws DictionaryException, SwiftOutputException, SwiftTypeException {
		List errors = new ArrayList();
		String text = "";

		// The DOM child is looked up by the element name derived from the segment ID.
		Node segment = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(this.segmentId));
		if (segment != null) {
			List options = this.parseOptions();
			if (options != null) {
				String subid = this.segmentId;
				if (this.segmentId.length() > 2) {
					subid = this.segmentId.substring(0, this.segmentId.length() - 1);
				}

				int n = 0;
				Iterator iter = options.iterator();
				while (iter.hasNext()) {
					String option = (String) iter.next();
					// Builds the concrete tag for this option, e.g. subid "50" plus "K" gives
					// "50K".
					String _id = subid + option;

					try {
						// Does different type segment have matched contents
						text = this.formatSegment(_id, segment, n);
						// The first option that formats without an exception wins, and its
						// position n is the option index handed to the elements.
						break;
					}
					catch (SwiftOutputException ex) {
						// Failed options are only reported if no option produced text and the
						// segment is mandatory.
						errors.add(ex);
					}
					catch (SwiftTypeException ex) {
						errors.add(ex);
					}
					n++;
				}
			}
			else {
				String _type = null;
				// Without options, the text of the segment's first child is what the Type
				// attribute is compared against.
				Iterator iter = SwiftToolkit.getChildren(segment).iterator();
				if (iter.hasNext()) {
					Node child = (Node) iter.next();
					_type = SwiftToolkit.getText(child);
				}

				if ((this.dataType == null) || this.dataType.equals(_type)) {
					// Can have one of the above exceptions, e.g.
					// SwiftTypeException
					text = this.formatSegment(this.segmentId, segment, -1);
				}
			}
		}

		// A mandatory segment with no text throws one of three errors: all option failures, a
		// missing segment, or a missing segment of the given type.
		if ((text.length() == 0) && ("M".equals(this.requirement))) {
			if (errors.size() > 0) {
				StringBuffer sb = new StringBuffer();
				Iterator iter = errors.iterator();
				while (iter.hasNext()) {
					Exception ex = (Exception) iter.next();
					// Failures are joined with "\nOR\n" so the message lists each alternative.
					sb.append(SwiftToolkit.getExceptionMessage(ex)).append("\nOR\n");
				}
				// len("\nOR\n") = 4, remove the trailing separator
				sb.delete(sb.length() - 4, sb.length());

				throw new SwiftOutputException(null,
					"transform.msg.swift.output.possibilities",
					new String[] { sb.toString() });
			}
			if (this.dataType == null) {
				throw new SwiftOutputException(null,
					"transform.msg.swift.output.manditory",
					new String[] { getPath() });
			}
			throw new SwiftOutputException(null,
				"transform.msg.swift.output.manditory.type",
				new String[] { getPath(), this.dataType });
		}
		return text;
	}

	// Can throw SwiftTypeException
	private String formatSegment(String id, Node segment, int typeExprIndex)
			throws DictionaryException, SwiftOutputException, SwiftTypeException {
		// Optional Segment element have nothing, such as "{nnn} p" element has
		// "{nnn}" without "p", means the segment is empty(the only element is
		// omitted)
		if (SwiftToolkit.allNull(segment)) {
			return "";
		}

		StringBuffer output = new StringBuffer();
		output.append(":").append(id).append(":");

		Iterator iter = this.elements.iterator();
		while (iter.hasNext()) {
			DictionaryElement dicElement = (DictionaryElement) iter.next();
			output.append(dicElement.getValidatedText(segment, typeExprIndex));
		}
		// Collapses trailing newlines to exactly one, e.g. ":20:ABC\n\n" becomes ":20:ABC\n"; the
		// loop stops at the leading ':' at worst.
		while (output.charAt(output.length() - 1) == '\n') {
			output.deleteCharAt(output.length() - 1);
		}
		output.append("\n");
		return output.toString();
	}

	/**
	 * Concatenates each element's text, but stops at once, returning "", when the first element's
	 * text is not equal to the segment ID.
	 */
	public String renderFields(Node tree) throws DictionaryException, SwiftOutputException, SwiftTypeException {
		StringBuffer output = new StringBuffer();

		Node segment = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(this.segmentId));
		if (segment != null) {
			int n = 0;
			Iterator iter = this.elements.iterator();
			while (iter.hasNext()) {
				DictionaryElement dicElement = (DictionaryElement) iter.next();
				String output1 = dicElement.getTextOrEmpty(segment);
				if (n == 0 && !this.segmentId.equals(output1)) {
					break;
				}
				output.append(output1);
				n++;
			}
		}
		return output.toString();
	}

	@Override
	public String toString() {
		// Falls back to the exception text, since toString cannot throw a checked exception.
		try {
			return this.toXml(0);
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}

	@Override
	public String toXml(int indent) throws DictionaryException {
		// Attributes that are null are written as the text "null" by StringBuffer.append.
		String ind = SwiftToolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb
				.append(ind)
				.append("<").append("Segment").append(" ")
				.append("ID").append("=\"").append(this.segmentId).append("\"").append(" ")
				.append("Name").append("=\"").append(this.segmentName).append("\"").append(" ")
				.append("Req").append("=\"").append(this.requirement).append("\"").append(" ")
				.append("Type").append("=\"").append(this.dataType).append("\"").append(" ")
				.append("Options").append("=\"").append(this.optionsSpec).append("\"").append(" ")
				.append("Note").append("=\"").append(this.note).append("\">\n");
		Iterator iter = this.elements.iterator();
		while (iter.hasNext()) {
			DictionaryElement dicElement = (DictionaryElement) iter.next();
			sb.append(dicElement.toXml(indent + 1));
		}
		sb.append(ind).append("</").append("Segment").append(">\n");
		return sb.toString();
	}

	@Override
	public Element toElement() throws DictionaryException {
		// Builds an element named after the segment ID, holding the segment name as text, when
		// non-empty, and then one subelement per element definition.
		Element dic = new Element(SwiftToolkit.toElementName(this.segmentId));

		if (this.segmentName != null && this.segmentName.length() > 0) {
			dic.addContent(this.segmentName);
		}

		Iterator iter = this.elements.iterator();
		while (iter.hasNext()) {
			DictionaryElement dicElement = (DictionaryElement) iter.next();
			dic.addContent(dicElement.toElement());
		}

		return dic;
	}

}
