/*
 * Holds one BASIC dictionary definition read from a JDOM element: an ID and an ordered list of
 * Element definitions. Parsing runs those definitions left to right over one input string. Each
 * definition starts where the previous one stopped, and their output is wrapped in start and end
 * events named by the ID. Formatting reverses this by reading each element's text from a DOM
 * subtree and joining the texts inside "{1:" and "}".
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DictionaryBasic implements DictionaryNode
{
	/**
	 * Owning dictionary; it is used only as the prefix of this node's path.
	 */
	private SwiftDictionary dictionary;
	private String id;
	/**
	 * Kept in document order, which matters because parsing consumes the input string
	 * sequentially.
	 */
	private List elements; // list of DictionaryElement


	public DictionaryBasic(SwiftDictionary d, Element e)
		throws DictionaryException
	{
		this.dictionary = d;
		id = e.getAttributeValue("ID");
		// The ID is required; the message arguments are the dictionary path and the tag name.
		if (id == null)
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null", new String[] {d.getPath(), "BASIC"});
		parseChildren(e);
	}

	private void parseChildren(Element e)
	    throws DictionaryException
	{
		elements = new ArrayList();

		// Only children named "Element" are read; any other child tag is ignored.
		for (Iterator iter = e.getChildren("Element").iterator(); iter.hasNext();)
		{
			Element ele = (Element) iter.next();
			elements.add(new DictionaryElement(this, ele));
		}
	}

	@Override
	public String getPath()
	{
		// For example, a dictionary path "D" and ID "B" give "D/B".
		return dictionary.getPath() + "/" + id;
	}

	public void parseInput(SwiftParser parser, String basic, int row, int col)
		throws
			DictionaryException,
			SwiftInputException,
			SwiftTypeException,
			SAXException
	{
		parser.startElement(id);

		// Position in basic; each element returns the index where the next one starts.
		int index = 0;
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			DictionaryElement dicElement = (DictionaryElement) iter.next();
			// This call uses option index -1, so the full type expression applies. An element that
			// matches nothing returns the same index and emits no event.
			index = dicElement.parseInput(parser, basic, index, row, col);
		}

		// Characters left after the last element are an error. For example, with length 20 and
		// index 17, the last 3 characters are reported at column col+17 with length 3, and the row
		// is given 1-based in the message.
		if (index < basic.length())
			throw new SwiftInputException(
				null,
				"transform.msg.swift.input.too.long",
				new String[] {(row + 1) + "", basic, basic.substring(index)},
				row,
				col + index,
				basic.length() - index);
		
		parser.endElement(id);
	}

	public String formatOutput(Node tree)
		throws DictionaryException,
			SwiftOutputException,
			SwiftTypeException
	{
		StringBuffer output = new StringBuffer();
		// When the data tree has no child for this ID, the result is an empty string with no
		// braces.
		Node basic = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(id));

		if (basic != null)
		{
			output.append("{1:");
			for (Iterator iter = elements.iterator(); iter.hasNext();)
			{
				DictionaryElement dicElement = (DictionaryElement) iter.next();
				// A missing element contributes an empty string, and the text is not checked
				// against its type here.
				output.append(dicElement.getTextOrEmpty(basic));
			}
			output.append("}");
		}

		return output.toString();
	}

	/**
	 * A human readable representation.
	 */
	@Override
	public String toString()
	{
		try
		{
			// A rendering failure is returned as the exception's text instead of being thrown.
			return toXml(0);
		}
		catch (Exception ex)
		{
			return ex.toString();
		}
	}

	/**
	 * A human readable representation with indent.
	 * @param indent the number of tabs place before each line.
	 */
	public String toXml(int indent)
		throws DictionaryException
	{
		String ind = SwiftToolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();

		sb.append(ind);
		sb.append("<").append("BASIC").append(" ");
		sb.append("ID").append("=\"").append(id).append("\">\n");

		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			DictionaryElement dicElement = (DictionaryElement) iter.next();
			sb.append(dicElement.toXml(indent + 1));
		}

		sb.append(ind);
		sb.append("</").append("BASIC").append(">\n");

		return sb.toString();
	}

	public Element toElement()
		throws DictionaryException
	{
		// Each child element carries that element's Name as text when one is present.
		Element dic = new Element(SwiftToolkit.toElementName(id));
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			DictionaryElement dicElement = (DictionaryElement) iter.next();
			dic.addContent(dicElement.toElement());
		}

		return dic;
	}
}
