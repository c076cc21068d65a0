/*
 * Describes one leaf field of the dictionary, read from an XML definition whose ID and Type
 * attributes are required, and uses its type expression to move text in both directions. On input,
 * parseInput verifies and cuts a slice of a string and hands it either to a SwiftInputTree or
 * directly to a SwiftParser. On output, parseOutput reads the matching child text from a DOM tree,
 * adds separators and verifies it. Type may hold '|' separated options, selected by index, and
 * each option's expression is parsed once and then cached.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftInputTree;
import com.selverix.transform.util.SwiftToolkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SwiftDictionaryElement implements SwiftDictionaryLoopKid
{
	private SwiftDictionaryElementParent parent;
	private String id;
	private String name;
	private String req;
	private String type;
	private String note;
	/**
	 * Expression for the whole Type, built on the first call to getTypeExpr().
	 */
	private SwiftTypeExpression typeExpr;
	/**
	 * Per-option expressions keyed by Integer option index, created on first use.
	 */
	private Map typeExprs;

	public SwiftDictionaryElement(
		SwiftDictionaryElementParent parent,
		Element element)
		throws SwiftDictionaryException
	{
		this.parent = parent;
		this.id = element.getAttributeValue("ID");
		// A missing ID is reported against the parent's path, since this element's own path needs
		// the ID.
		if ( this.id == null )
			throw new SwiftDictionaryException(
				"ERROR",
				SwiftDictionaryException.SWIFT_DICTIONARY_ID_NULL,
				new String[] { parent.getPath(), "Element" });
		this.name = element.getAttributeValue("Name");
		this.req = element.getAttributeValue("Req");
		this.type = element.getAttributeValue("Type");
		if ( this.type == null )
			throw new SwiftDictionaryException(
				"ERROR",
				SwiftDictionaryException.SWIFT_DICTIONARY_ATTRIBUTE_NULL,
				new String[] { getPath(), "Type" });
		this.note = element.getAttributeValue("Note");
	}

	public String getPath()
	{
		return new StringBuffer()
			.append(this.parent.getPath())
			.append("/")
			.append(this.id)
			.toString();
	}

	public SwiftTypeExpression getTypeExpr() throws SwiftTypeParsingException
	{
		if ( this.typeExpr == null )
			this.typeExpr =
				new SwiftTypeExpression(getPath(), this.type);

		return this.typeExpr;
	}

	public SwiftTypeExpression getTypeExpr(int index) throws SwiftDictionaryException
	{
		SwiftTypeExpression typeExpr;
		// Negative indexes, passed by the option-less overloads, select the whole Type.
		if ( index < 0 )
			return getTypeExpr();

		if ( this.typeExprs == null )
			this.typeExprs = new HashMap();
		Integer key = new Integer(index);
		typeExpr = (SwiftTypeExpression) this.typeExprs.get(key);
		if ( typeExpr != null )
			return typeExpr;

		// pick the option at the given index from the '|' separated type
		StringTokenizer st = new StringTokenizer(this.type, "|", true);
		String typeOption = null;
		int count = 0;
		for ( ; st.hasMoreTokens(); ) {
			String next = st.nextToken();
			if ( count == index ) {
				typeOption = next;
				break;
			} else {
				if ( next.equals("|") )
					count++;
			}
		}
		// A null or '|' result means the option is empty: "A||B" at index 1 lands on the second
		// bar, and "A|" at index 1 runs out after one bar, and both become "". If there are fewer
		// bars than the index, as with "A|B" at index 2, the error names option 3, the one-based
		// number.
		if ( (typeOption == null) || (typeOption.equals("|")) ) {
			if ( count != index ) {
				throw new SwiftDictionaryException(
					"ERROR",
					SwiftDictionaryException.SWIFT_DICTIONARY_TYPE_OPTION_MISSING,
					new String[] { getPath(), (index + 1) + "" });
			} else {
				typeOption = "";
			}
		}
		typeExpr = new SwiftTypeExpression(getPath(), typeOption);
		this.typeExprs.put(key, typeExpr);
		return typeExpr;
	}

	public int parseInput(
		SwiftInputTree parent,
		String inputString,
		int index,
		int lineNumber,
		int position,
		int option)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException
	{
		return parseInput(parent, null, inputString, index, lineNumber, position, option);
	}
	
	public int parseInput(
		SwiftParser parser,
		String inputString,
		int index,
		int lineNumber,
		int position,
		int option)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException
	{
		return parseInput(null, parser, inputString, index, lineNumber, position, option);
	}
	
	public int parseInput(
			SwiftParser parser,
			String inputString,
			int index,
			int lineNumber,
			int position)
			throws
				SwiftDictionaryException,
				SwiftInputException,
				SwiftTypeVerifyingException,
				SAXException
		{
			return parseInput(parser, inputString, index, lineNumber, position, -1);
		}

	public int parseInput(
		SwiftParser parser,
		List inputArray,
		int lineNumber)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException
	{
		// Elements are parsed only from a string slice, so the list-based forms of the kid
		// interface are not supported here.
		throw new UnsupportedOperationException("parseInput(SwiftParser, List, int) is not supported in class SwiftDictionaryElement");
	}

	public int parseInput(
		SwiftInputTree parent,
		List inputArray,
		int lineNumber)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException
	{
		throw new UnsupportedOperationException("parseInput(SwiftInputTree, List, int) is not supported in class SwiftDictionaryElement");
	}

	private int parseInput(
		SwiftInputTree parent,
		SwiftParser parser,
		String inputString,
		int index,
		int lineNumber,
		int position,
		int option)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException
	{
		SwiftInputTree node;
		// With an empty Type nothing is verified, and the element takes everything from index to
		// the end of the string.
		int next = inputString.length();

		SwiftTypeExpression expr = null;
		if ( this.type.length() > 0 ) {
			expr = getTypeExpr(option);
			// verifyString returns the position just past the text this type accepts, starting
			// from index.
			next = expr.verifyString(inputString, index, lineNumber, position);
		}
		// If nothing was consumed, no node or events are produced and the caller sees an unchanged
		// position.
		if ( next == index )
			return next;

		String elementstring = inputString.substring(index, next);
		if ( expr != null )
			elementstring = expr.trimSeparators(elementstring);
		// A tree parent, when given, receives a node to send later; otherwise the text goes
		// straight to the parser as start, characters and end events for this ID.
		if ( parent != null ) {
			node = new SwiftInputTree(this.id, elementstring);
			parent.addTreeNode(node);
		} else {
			parser.startElement(id);
			parser.characters(elementstring);
			parser.endElement(id);
		}
		return next;
	}

	public String getText(Node tree)
	{
		String text = null;
		// Looks up the child named by this ID passed through toElementName, and returns null when
		// there is none.
		Node ele = SwiftToolkit.getChild(
			tree,
			SwiftToolkit.toElementName(this.id));
		if ( ele != null ) {
			text = SwiftToolkit.getText(ele);
		}
		return text;
	}

	public String parseOutput(
		Node tree,
		int option)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException
	{
		String value = getText(tree);
		if ( value == null )
			value = "";

		SwiftTypeExpression expr = getTypeExpr(option);
		String outputString = expr.attachSeparators(value);
		try {
			// Verifying from 0 must consume the whole separated string; -1 is passed for line and
			// position because there is no input location.
			int position = expr.verifyString(outputString, 0, -1, -1);
			// Leftover text means the value is longer than the type allows, and the unconsumed
			// suffix is put in the error.
			if ( position != outputString.length() ) {
				String suffix = outputString.substring(position);
				throw new SwiftOutputException(
					null,
					"transform.msg.swift.output.too.long",
					new String[] { value, getPath(), suffix });
			}
		} catch ( SwiftTypeVerifyingException ex ) {
			// An empty value may still be acceptable: it is verified without separators and, if
			// that passes, the element outputs nothing. If that check fails, its exception
			// propagates instead; a non-empty value rethrows the first failure.
			if (value.length() == 0)
			{
				// verify that an empty string is valid for this type expression
				expr.verifyString("", 0, -1, -1);
				outputString = "";
			}
			else
			{
				throw ex;
			}
		}
		return outputString;
	}

	public String parseOutput(Node tree)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException
	{
		throw new UnsupportedOperationException("parseOutput(Node) is not supported in class SwiftDictionaryElement");
	}

	public String parseRawOutput(Node tree)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException
	{
		// Raw output skips separators and verification and returns the stored text, or "" when the
		// child is missing.
		String value = getText(tree);
		if ( value == null )
			value = "";

		return value;
	}

	public String toString()
	{
		try {
			return toString(0);
		} catch ( Exception ex ) {
			return ex.toString();
		}
	}

	public String toString(int level) throws SwiftDictionaryException
	{
		String indent = SwiftToolkit.makeIndent(level);
		StringBuffer sb = new StringBuffer();
		sb.append(indent);
		// Attributes are printed as stored, so absent ones appear as null.
		sb
		.append("<")
		.append("Element")
		.append(" ")
		.append("ID")
		.append("=\"")
		.append(this.id)
		.append("\"")
		.append(" ")
		.append("Name")
		.append("=\"")
		.append(this.name)
		.append("\"")
		.append(" ")
		.append("Req")
		.append("=\"")
		.append(this.req)
		.append("\"")
		.append(" ")
		.append("Type")
		.append("=\"")
		.append(this.type)
		.append("\"")
		.append(" ")
		.append("Note")
		.append("=\"")
		.append(this.note)
		.append("\"/>\n");
		return sb.toString();
	}

	public Element getGuiDictionary() throws SwiftDictionaryException
	{
		Element dic = new Element(SwiftToolkit.toElementName(this.id));
		if ( (this.name != null) && (this.name.length() > 0) )
			dic.addContent(this.name);
		return dic;
	}

	public Element getGuiDictionary(int option) throws SwiftDictionaryException
	{
		// An empty type option, such as the middle of "A||B", means the element has no place in
		// that option, so no GUI element is returned.
		if ( getTypeExpr(option).getType().length() == 0 )
			return null;
		Element dic = new Element(SwiftToolkit.toElementName(this.id));
		if ( (this.name != null) && (this.name.length() > 0) )
			dic.addContent(this.name);
		return dic;
	}
}
