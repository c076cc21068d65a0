package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftInputTree;
import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * One Segment entry of a dictionary, read from a "Segment" XML element. It keeps its Element
 * children in document order, and every parse method walks them in that order.
 */
public class SwiftDictionarySegment implements SwiftDictionaryLoopKid, SwiftDictionaryElementParent {

	public static final String OPTION_SEPARATOR = "|";

	private SwiftDictionarySegmentParent parent;
	private String id;
	private String name;
	private String req;
	private String type;
	private String options;
	private String note;
	private List dicElements;

	private List optionsList;

    /**
     * Creates a <code>SwiftDictionarySegment</code>.
     *
     * @param parent The parent <code>SwiftDictionarySegmentParent</code> object.
     * @param element The definition from dictionary xml file.
     * @throws SwiftDictionaryException
     */
	public SwiftDictionarySegment(SwiftDictionarySegmentParent parent, Element element) throws SwiftDictionaryException {
		this.parent = parent;

		id = element.getAttributeValue("ID");
		if (id == null) {
			throw new SwiftDictionaryException(
				"ERROR",
				"transform.msg.swift.dictionary.id.null",
				new String[] {
					parent.getPath(),
					"Segment"});
		}
		// The ID format is checked only when the parent is a SwiftDictionaryLoop: two digits plus
		// an optional letter, such as "20" or "32A". getPath in the message works because parent
		// and id are already assigned.
		if (parent instanceof SwiftDictionaryLoop) {
			int len = id.length();
			boolean goodId = (len == 2 || len == 3);
			if (goodId) {
				goodId = Character.isDigit(id.charAt(0)) && Character.isDigit(id.charAt(1));
				if (goodId && len == 3) {
					goodId = Character.isLetter(id.charAt(2));
				}
			}
			if (!goodId) {
				throw new SwiftDictionaryException(
					"ERROR",
					"transform.msg.swift.dictionary.id.format.error",
					new String[] {
						getPath(),
						id});
			}
		}
		name = element.getAttributeValue("Name");
		req = element.getAttributeValue("Req");
		type = element.getAttributeValue("Type");
		options = element.getAttributeValue("Options");
		note = element.getAttributeValue("Note");

		readDicElements(element);
	}

    /**
     * Reads the information of element tag from the definition of this segment.
     *
     * @param element The segment part of a dictionary.
     * @throws SwiftDictionaryException
     */
	private void readDicElements(Element element) throws SwiftDictionaryException {
		dicElements = new ArrayList();
		Iterator iter = element.getChildren("Element").iterator();
		Element ele;
		while (iter.hasNext()) {
			ele = (Element)iter.next();
			dicElements.add(new SwiftDictionaryElement(this, ele));
		}
	}

    /**
     * Creates a List of possible tags for option expressions.
     *
     * @return A list of possible tags.
     * @throws SwiftDictionaryException
     */
	private List getOptionsList() throws SwiftDictionaryException {
		// Built lazily on the first call and cached. With no Options attribute it stays null,
		// which callers read as "no options". For example, "A|B|K" gives [A, B, K].
		// StringTokenizer skips empty tokens, so charAt(0) always has a character, and an empty
		// attribute gives an empty list rather than null.
		if (optionsList == null && options != null) {
			optionsList = new ArrayList();

			StringTokenizer st = new StringTokenizer(options, OPTION_SEPARATOR);
			String option;
			while (st.hasMoreTokens()) {
				option = st.nextToken();

				/*
				 * Check the format of the options.
				 */
				if (option.length() > 1 || !Character.isUpperCase(option.charAt(0))) {
					throw new SwiftDictionaryException(
						"ERROR",
						"transform.msg.swift.dictionary.options.error",
						new String[] {getPath()});
				}
				optionsList.add(option);
			}
		}
		return optionsList;
	}

    /**
     * Gets the option expression's index.
     *
     * @param option Tag of the option expression.
     * @return The index of the option expression that fits the given tag.
     * @throws SwiftDictionaryException
     */
	public int findTypeExprIndex(String option) throws SwiftDictionaryException {
		// getOptionsList must run first, because it builds optionsList. The result is the option's
		// position in Options: with "A|B|K", "K" gives 2. It returns -1 when the option is not
		// listed or there are no options.
		if (getOptionsList() != null) {
			Iterator iter = optionsList.iterator();
			int n = 0;
			String item;
			while (iter.hasNext()) {
				item = (String)iter.next();
				if (item.equals(option)) {
					return n;
				}
				n++;
			}
		}
		return -1;
	}

	public String getId() {
		return id;
	}

    /**
     * Gets the path of this segment.
     *
     * @return The path.
     */
	public String getPath() {
		return new StringBuffer().append(
				parent.getPath()).append("/").append(id).toString();
	}

    /**
     * To parse input text, sending each element tag and its content as SAX event to the specified SwiftParser object.
     *
     * @param parser The specified SwiftParser object.
     * @param transactionSet The content of TransactionSet concerned.
     * @param index The start index of segment in this transition set.
     * @return The start index of next segment.
     * @throws SwiftDictionaryException
     * @throws SwiftInputException
     * @throws SwiftTypeVerifyingException
     * @throws SAXException
     */
	public int parseInput(
		SwiftParser parser,
		List transactionSet,
		int index)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException {

		// Parsing goes into a throwaway root first, so a segment that fails part way sends no SAX
		// events at all. Only the complete subtree is replayed to the parser.
		SwiftInputTree parent = new SwiftInputTree("fake");
		int next = parseInput(parent, transactionSet, index);
		Iterator iter = parent.getSubTree().iterator();
		while (iter.hasNext()) {
			SwiftInputTree node = (SwiftInputTree)iter.next();
			node.sendToParser(parser);
		}
		return next;
	}

    /**
     * To parse input text, adding a tree node for this segment and its content to the given parent tree.
     *
     * @param parent The tree the parsed segment is added to.
     * @param transactionSet The content of TransactionSet concerned.
     * @param index The start index of segment in this transition set.
     * @return The start index of next segment.
     * @throws SwiftDictionaryException
     * @throws SwiftInputException
     * @throws SwiftTypeVerifyingException
     * @throws SAXException
     */
	public int parseInput(
		SwiftInputTree parent,
		List transactionSet,
		int index)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException {

		/*
		 * If no more input content.
		 */
		if (index >= transactionSet.size()) {
			/*
			 * Return directly if REQ is not "M".
			 */
			if (!"M".equals(req)) {
				return index;
			}
			/*
			 * Exception if REQ="M".
			 */
			throw new SwiftInputException(
				null,
				"transform.msg.swift.input.transaction.set.end.error");
		}

		// Each input entry is {tag, text, row, col}. Row is zero-based, which is why messages
		// print row + 1.
		Object[] triple = (Object[])transactionSet.get(index);
		String tag = (String)triple[0];
		String message = (String)triple[1];
		int row = ((Integer)triple[2]).intValue();
		int col = ((Integer)triple[3]).intValue();

		SwiftInputTree node;
		boolean matched = false;
		int typeExprIndex = -1;
		// An exact tag match also needs the text to equal Type when Type is set.
		if (tag.equals(id)) {
			matched = (type == null || type.equals(message));
		}
		else {
			// Option matching applies to two-character ids (lastChar keeps its default 'a') and to
			// ids ending in a lowercase letter. With id "32a" and Options "A|B", tag "32B" matches
			// with typeExprIndex 1. An id such as "32A" matches only exactly.
			String subid = id;
			char lastChar = 'a';
			if (id.length() > 2) {
				subid = id.substring(0, id.length() - 1);
				lastChar = id.charAt(id.length() - 1);
			}
			if (Character.isLowerCase(lastChar)) {
				if (tag.substring(0, tag.length() - 1).equals(subid)) {
					typeExprIndex = findTypeExprIndex(tag.substring(tag.length() - 1));
					matched = (typeExprIndex >= 0);
				}
			}
		}
		// A non-mandatory segment that does not match returns the same index, so the next loop kid
		// tries the same entry.
		if (!matched) {
			/*
			 * Return directly if REQ is not "M".
			 */
			if (!"M".equals(req)) {
				return index;
			}
			/*
			 * Exception if REQ="M".
			 */
			String input = new StringBuffer().append(
					":").append(tag).append(":").append(message).toString();
			if (type == null) {
				throw new SwiftInputException(
					null,
					"transform.msg.swift.input.segment.matching.error",
					new String[] {
						getPath(),
						input,
						new StringBuffer().append("").append(row + 1).toString()},
					row,
					col,
					input.length());
			}
			throw new SwiftInputException(
				null,
				"transform.msg.swift.input.segment.matching.error.type",
				new String[] {
					getPath(),
					input,
					new StringBuffer().append("").append(row + 1).toString(),
					type},
				row,
				col,
				input.length());
		}

		/*
		 * Build the tree node of this segment.
		 */
		index++;
		// index already points past this entry, and that value is stamped onto any exception
		// raised while parsing the elements.
		node = new SwiftInputTree(id);
		try {
			Iterator iter = dicElements.iterator();
			SwiftDictionaryElement dicElement;
			int textIndex = 0;
			// Column skips ":" + tag + ":". For tag "32A" it advances by 5, so element columns
			// point into the text itself.
			col += tag.length() + 2;
			while (iter.hasNext()) {
				dicElement = (SwiftDictionaryElement)iter.next();
				// Each element consumes text from textIndex onward and returns the offset where
				// the next element starts.
				textIndex = dicElement.parseInput(node, message, textIndex, row, col, typeExprIndex);
			}
			// Text left over after the last element is an error. The reported column and length
			// cover only the unconsumed tail.
			if (textIndex < message.length()) {
				throw new SwiftInputException(
					null,
					"transform.msg.swift.input.too.long",
					new String[] {
						new StringBuffer().append("").append(row + 1).toString(),
						message,
						message.substring(textIndex)},
					row,
					col + textIndex,
					message.length() - textIndex);
			}
		}
		catch (SwiftInputException iex) {
			iex.index = index;
			throw iex;
		}
		catch (SwiftTypeVerifyingException vex) {
			vex.index = index;
			throw vex;
		}
		// The node is attached only after every element parsed, so a failure leaves parent
		// unchanged.
		parent.addTreeNode(node);

		return index;
	}

	/**
	 * To parse input text, sending each element tag and its
	 * content as SAX event to the specified SwiftParser object.
	 *
	 * @param parser The specified SwiftParser object.
	 * @param text The content of segment concerned.
	 * @param row The row number of this segment in the orginal input file.
	 * @param col The column number of this segment in the orginal input file.
	 * @throws SwiftDictionaryException
	 * @throws SwiftInputException
	 * @throws SwiftTypeVerifyingException
	 * @throws SAXException
	 */
	public void parseInput(
		SwiftParser parser,
		String text,
		int row,
		int col)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException {

		// Unlike the list-based overloads, this one sends events straight to the parser and uses
		// col as given, without skipping the tag.
		parser.startElement(id);

		Iterator iter = dicElements.iterator();
		SwiftDictionaryElement dicElement;
		int index = 0;
		while (iter.hasNext()) {
			dicElement = (SwiftDictionaryElement)iter.next();
			index = dicElement.parseInput(parser, text, index, row, col);
		}
		if (index < text.length()) {
			throw new SwiftInputException(
				null,
				"transform.msg.swift.input.too.long",
				new String[] {
					new StringBuffer().append("").append(row + 1).toString(),
					text,
					text.substring(index)},
				row,
				col + index,
				text.length() - index);
		}

		parser.endElement(id);
	}

    /**
     * To parse output DDF tree to get the corresponding string of SWIFT standard format.
     *
     * @param tree The output XML tree.
     * @return The content of segment concerned.
     * @throws SwiftDictionaryException
     * @throws SwiftOutputException
     * @throws SwiftTypeVerifyingException
     */
	public String parseOutput(Node tree)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException {

		List errors = new ArrayList();

		String text = "";
		// Returns "" when the tree has no element for this id. Whether that is an error is decided
		// only by Req below.
		Node segment = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(id));
		if (segment != null) {
			if (getOptionsList() != null) {
				String subid = id;
				if (id.length() > 2) {
					subid = id.substring(0, id.length() - 1);
				}
				// Each option letter is tried in Options order, and the first attempt that does
				// not throw wins. Failed attempts are kept to build the error message. A winning
				// attempt may still yield "" if its content is all null.
				Iterator iter = optionsList.iterator();
				String option;
				int n = 0;
				while (iter.hasNext()) {
					option = (String)iter.next();
					String optionId = new StringBuffer().append(subid).append(option).toString();
					try {
						text = parseSegment(optionId, segment, n);
						break;
					}
					catch (SwiftOutputException ex) {
						errors.add(ex);
					}
					catch (SwiftTypeVerifyingException typeEx) {
						errors.add(typeEx);
					}
					n++;
				}
			}
			else {
				String childType = null;
				Iterator iter = SwiftToolkit.getChildren(segment).iterator();
				if (iter.hasNext()) {
					Node child = (Node)iter.next();
					childType = SwiftToolkit.getText(child);
				}
				// Without options, the first child's text must equal Type when Type is set.
				// Otherwise the segment is silently left empty.
				if (type == null || type.equals(childType)) {
					text = parseSegment(id, segment, -1);
				}
			}
		}

		// An empty result is an error only for Req "M". Optional segments contribute "".
		if (text.length() == 0 && "M".equals(req)) {
			if (errors.size() > 0) {
				StringBuffer sb = new StringBuffer();
				Iterator iter = errors.iterator();
				while (iter.hasNext()) {
					Exception ex = (Exception)iter.next();
					// Messages are joined with "\nOR\n", whose length is 4, matching the delete
					// below.
					sb.append(SwiftToolkit.getExceptionMessage(ex)).append("\nOR\n");
				}
				// Remove the trailing separator.
				sb.delete(sb.length() - 4, sb.length());

				throw new SwiftOutputException(
					null,
					"transform.msg.swift.output.possibilities",
					new String[] {
						sb.toString()});
			}
			if (type == null) {
				throw new SwiftOutputException(
					null,
					"transform.msg.swift.output.manditory",
					new String[] {
						getPath()});
			}
			throw new SwiftOutputException(
				null,
				"transform.msg.swift.output.manditory.type",
				new String[] {
					getPath(),
					type});
		}

		return text;
	}

	/**
	 * The id parameter hides the field. For an option it is the option-specific tag, such as
	 * "32B", built by the caller.
	 */
	private String parseSegment(String id, Node segment, int typeExprIndex) throws SwiftDictionaryException, SwiftOutputException, SwiftTypeVerifyingException {
		/*
		 * If the content of this segment are all null.
		 */
		if (SwiftToolkit.allNull(segment)) {
			// All-null content produces no ":id:" line at all, which lets optional segments
			// disappear.
			return "";
		}

		StringBuffer output = new StringBuffer();
		output.append(":").append(id).append(":");
		String dicSegmentOutput;
		Iterator iter = dicElements.iterator();
		SwiftDictionaryElement dicElement;
		while (iter.hasNext()) {
			dicElement = (SwiftDictionaryElement)iter.next();
			dicSegmentOutput = dicElement.parseOutput(segment, typeExprIndex);
			output.append(dicSegmentOutput);
		}
		// Trailing newlines from the elements are collapsed so the line ends in exactly one "\n".
		// The loop cannot empty the buffer because ":" comes first.
		while (output.charAt(output.length() - 1) == '\n') {
			output.deleteCharAt(output.length() - 1);
		}
		output.append("\n");

		return output.toString();
	}

	/*
	 * To parse output DDF tree and combine the "01" outputs of the
	 * dictionary elements into one string, provided the first one
	 * equals the id of this segment.
	 */
	public String parseRawOutput(Node tree)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException {

		StringBuffer output = new StringBuffer();
		Node segment = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(id));
		if (segment != null) {
			Iterator iter = dicElements.iterator();
			SwiftDictionaryElement dicElement;
			String output1;
			int n = 0;
			while (iter.hasNext()) {
				dicElement = (SwiftDictionaryElement)iter.next();
				output1 = dicElement.parseRawOutput(segment);
				if (n == 0 && !id.equals(output1)) {
					break;
				}
				output.append(output1);
				n++;
			}
		}
		return output.toString();
	}

	/**
	 * Dictionary errors are returned as text so that toString never throws.
	 */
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
		// Missing attributes are printed as the text "null".
		sb.append("<").append("Segment").append(
				" ").append(
						"ID").append(
								"=\"").append(
										id).append(
											"\"").append(
												" ").append(
													"Name").append(
														"=\"").append(
															name).append(
																"\"").append(
																	" ").append(
																		"Req").append(
																			"=\"").append(
																				req).append(
																						"\"").append(
																							" ").append(
																								"Type").append(
																									"=\"").append(
																										type).append(
																												"\"").append(
																													" ").append(
																														"Options").append(
																																"=\"").append(
																																	options).append(
																																				"\"").append(
																																					" ").append(
																																						"Note").append(
																																								"=\"").append(
																																									note).append(
																																											"\">\n");
		Iterator iter = dicElements.iterator();
		SwiftDictionaryElement dicElement;
		while (iter.hasNext()) {
			dicElement = (SwiftDictionaryElement)iter.next();
			sb.append(dicElement.toString(indent + 1));
		}
		sb.append(ind);
		sb.append("</").append("Segment").append(">\n");
		return sb.toString();
	}

	/**
	 * Gets the dictionary Element object of this SWIFTDictionary
	 * for DictionaryGenerator in GUI.
	 *
	 * @return The dictionary Element object for Gui.
	 * @throws SwiftDictionaryException
	 */
	public Element getGuiDictionary() throws SwiftDictionaryException {
		// A non-empty Name becomes the element's text, ahead of the child elements.
		Element dic = new Element(SwiftToolkit.toElementName(id));
		if (name != null && name.length() > 0) {
			dic.addContent(name);
		}

		Iterator iter = dicElements.iterator();
		SwiftDictionaryElement dicElement;
		while (iter.hasNext()) {
			dicElement = (SwiftDictionaryElement)iter.next();
			dic.addContent(dicElement.getGuiDictionary());
		}

		return dic;
	}
}
