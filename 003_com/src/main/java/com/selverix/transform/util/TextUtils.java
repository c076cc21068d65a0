package com.selverix.transform.util;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.selverix.transform.parser.CountedValue;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Provides functions for parsing input text, such as delimited fields
 * that may contain escaped delimiters, and shortcuts to the XML helpers.
 */
public class TextUtils
{
	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private TextUtils()
	{
	}

	/**
	 * Removes escape characters from a string.
	 * @param escapeMark escape character
	 * @param s text to unescape
	 * @return the text with each escape character removed and the following character kept
	 */
	public static String unescape (char escapeMark, String s)
	{
		// With no escape character present, the same string instance is returned without copying.
		int ix = s.indexOf (escapeMark);
		if (ix == -1)
			return s;

		int len = s.length();
		StringBuffer out = new StringBuffer();
		int start = 0;

		// Example with '~' as the escape mark: "a~,b~~c~" becomes "a,b~c". "~~" keeps one '~' and
		// the trailing lone '~' is dropped.
		while (true)
		{
			ix = s.indexOf (escapeMark, start);
			if (ix == -1)
				{
				out.append (s.substring (start));
				break;
				}
			// A lone escape as the last character has nothing to escape, so it is dropped.
			if (ix == len - 1)
			{
				out.append (s.substring (start, len - 1));
				break;
			}

			out.append (s.substring (start, ix)).append
				(s.substring (ix + 1, ix + 2));
			// Resume after the escaped character, so an escaped escape mark is not read again as
			// an escape.
			start = ix + 2;
		}

		return out.toString();
	}

	/**
	 * Find the index of the next unescaped separator.
	 * An escape character is ignored if you immediately precede it with another escape.
	 * @param s line to search.
	 * @param pos position in the line to start searching from.
	 * @param end position in the line to stop searching at.
	 * @param sepchar separator character to search for.
	 * @param esc escape character
	 * @return index of next unescaped separator, or end of line, whichever comes first.
	 */
	public static int findSeparator (String s, int pos, int end, char sepchar, char esc)
	{
		int ix = pos;
		int ix2 = pos;
		// end must not exceed s.length(). If no unescaped separator is found before end, end is
		// returned.
		for (; ix < end; ix = ix2 + 1)
		{
			ix2 = s.indexOf (sepchar, ix);
			if (ix2 == -1 || ix2 >= end)
				return end;

			// loop through escape characters that precede the separator
			// and count how many there are
			int nesc = 0;
			// Counting stops at ix. Anything before ix belongs to an earlier, already escaped
			// separator.
			for (int ix3 = 1; (ix2 - ix3 >= ix)
				&& (s.charAt (ix2 - ix3) == esc); ix3++)
				nesc++;

			// an even count means the escapes escape each other,
			// so the separator itself is not escaped.
			if ((nesc % 2) == 0)
				return ix2;
		}

		return end;
	}

	// Splits a string into fields
	public static List splitFields (String line, int ix, int end,
			int lineno, char sepchar, char esc)
	{
		// Fields keep their escape characters; each CountedValue records esc. "a,,b" gives a, "",
		// b; ",a" gives "", a. "a,b," gives only a, b, because a trailing separator adds no empty
		// field.
		List o = new ArrayList();
		int ix2;

		while (ix < end)
		{
			ix2 = findSeparator (line, ix, end, sepchar, esc);
			o.add (new CountedValue (esc,
				line.substring (ix, ix2), ix, lineno));
			ix = ix2 + 1;
		}

		return o;
	}

	// Splits a string into multiple values
	public static List splitElement (CountedValue elem, char sepchar)
	{
		List o = new ArrayList();

		// Null input gives an empty list, never null.
		if (elem == null || elem.text == null)
			return o;

		char esc = elem.escape;
		int end = elem.text.length();
		int ix = 0;
		int ix2;

		while (ix < end)
		{
			ix2 = findSeparator (elem.text, ix, end, sepchar, esc);
			// The offset is ix + occurrence - 1, so occurrence 5 and a value at offset 3 give 7.
			// elem.index goes in the slot splitFields fills with the line number.
			o.add (new CountedValue (esc,
				elem.text.substring (ix, ix2),
				ix + elem.occurrence - 1,
				elem.index));
			ix = ix2 + 1;
		}

		return o;
	}

	/**
	 * Parses an integer with a default value, using IntParser.
	 */
	public static int parseIntOrDefault (String s, int defval)
	{
		return IntParser.parseIntOrDefault(s, defval);
	}

	/**
	 * Produces an indent string that is n 4-character tab-stops wide.
	 */
	public final static String indent (int n)
	{
		return XmlUtils.indent(n);
	}

	/**
	 * Converts string to a valid XML attribute name.
	 */
	
	public static String toXmlName (String name)
	{
		return XmlUtils.toXmlName(name);

	}

	/**
	 * Creates a prefixed XML name for a child element.
	 * The name gets a leading '_' if it has none, and is prefixed
	 * with the letter 'A' + n.
	 * @param name attribute name to be converted.
	 * @param n number of the element in the file.
	 * @return the prefixed name
	 */
	public static String prefixedName (String name, int n)
	{
		// name must be non-empty, because toXmlName reads its first character.
		String s = toXmlName (name);

		if (!s.startsWith ("_"))
			s = "_" + s;
		// n from 0 to 25 gives 'A' to 'Z': prefixedName("foo", 2) is "C_foo". Larger n gives
		// characters past 'Z'.
		return (char)('A' + n) + s;
	}

	// Produces an XML reprensentation of the element.
	
	public static String toXmlString (Element e)
	{
		return XmlUtils.toXmlString(e);
	}

	/**
	 * Returns a string describing an attribute. i.e. name="value"
	 */
	public static String attributeToString(Attribute a)
	{
		StringBuffer buf = new StringBuffer();
		// The leading space lets the result follow a tag name directly. The value is written as
		// is.
		buf.append(" ").append(a.getName()).append("=\"").append(a.getValue()).append("\"");
		return buf.toString();
	}

	/**
	 * Returns a node description string.
	 * It combines the node value and description in the form "value (description)".
	 * If the value is blank or null, null is returned.
	 * A blank or null description is omitted.
	 */
	public static String describe (String value, String description)
	{
		String display = null;
		// describe("X", "note") gives "X (note)", describe("X", "") gives "X", and describe("",
		// "note") gives null.
		if (value != null && value.length() > 0)
		{
			display = value;
			if (description != null && description.length() >
				0)
			{
				display += " (" + description + ")";
			}
		}
		return display;
	}

	/**
	 * Returns the first direct child of this node that has the target name.
	 * Ignores deeper descendants.
	 */

	public static Node findChild (Node parent, String target)
	{
		return XmlUtils.findChild(parent, target);
	}

	/**
	 * Returns a list of direct children with the target name.
	 * Ignores children with a different name
	 * or deeper descendants of all names.
	 */
	
	public static List findChildren (Node parent, String target)
	{
		return XmlUtils.findChildren(parent, target);
	}

	/**
	 * Returns a list of child element nodes.
	 * Omits attributes, CDATA
	 * and other non-element construct.
	 */
	public static List childElements (Node node)
	{
		return XmlUtils.childElements(node);
	}

	/**
	 * Returns the text content of the specified node.
	 * Ignores non-text child nodes.
	 * Returns null if no text node is found.
	 */
	public static String textContent (Node node)
	{
		return XmlUtils.textContent(node);
	}

	/**
	 * Returns the named DOM attribute.
	 * Use this in place of the DOM getNamedItem function,
	 * which ignores namespaces.
	 */
	public static Node findAttribute (Node node, String name)
	{
		NamedNodeMap attributes = node.getAttributes();
		// node must be an element, because DOM returns null attributes for other node types. The
		// match is on the qualified node name, so a prefixed attribute must be asked for with its
		// prefix.
		for (int i = 0, n = attributes.getLength(); i < n; i++)
		{
			Node attribute = attributes.item(i);
			if (name.equals (attribute.getNodeName()))
				return attribute;
		}
		return null;
	}

	/**
	 * Checks whether a node has text content or attribute values.
	 * If a node has no attributes or child nodes (other than comments),
	 * it returns <I>true</I>.
	 */
	public static boolean hasNoContent (Node node)
	{
		return XmlUtils.hasNoContent(node);
	}

	/**
	 * Checks whether a node has no text content in its attributes.
	 */
	public static boolean hasNoAttributeValues (Node node)
	{
		return XmlUtils.hasNoAttributeValues(node);
	}

	/**
	 * Returns a reader for the specified file name, resolved to a URL.
	 */
	public static Reader openReader (String urls) throws IOException
	{
		return XmlUtils.openReader(urls);
	}

	/**
	 * Returns the text of the first value in the list,
	 * or null if the list is null or empty.
	 */
	public static String firstValue (List f)
	{
		if (f != null && f.size() > 0)
			return ((CountedValue)f.get(0)).text;
		return null;
	}

	public static void main (String [] args)
	{
		DateFormat sdf =
			new SimpleDateFormat ("MMM dd, yyyy");
		Calendar c = Calendar.getInstance();
		c.set (2003, 0, 31);
		System.out.println (sdf.format (c.getTime()));
		c.add (Calendar.MONTH, 2);
		System.out.println (sdf.format (c.getTime()));

	}
}
