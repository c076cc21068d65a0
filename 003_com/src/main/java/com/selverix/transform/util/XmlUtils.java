package com.selverix.transform.util;

import com.selverix.transform.TransformException;
import com.selverix.transform.util.io.ReaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Verifier;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides character class checks and helper functions for XML elements and DOM nodes.
 */
public class XmlUtils
{
	/**
	 * Character sets for isWordDelimiter, isUpperOrDigitOrPunct and isLetterOrDelimiter. Each
	 * lookup scans the array linearly.
	 */
	private final static char[] unsafeChars =
		{0x2f, 0x2d, 0x3f, 0x3a, 0x28, 0x29, 0x2e, 0x2c, 0x27, 0x2b, 0x7b, 0x7d, 0x20};
	private final static char[] punctuation =
		{0x2e, 0x2c, 0x2d, 0x28, 0x29, 0x2f, 0x3d, 0x27, 0x2b, 0x3a, 0x3f, 0x21, 0x22, 0x25, 0x26, 0x2a, 0x3c, 0x3e, 0x3b, 0x20};
	private final static char[] punctuationWithMarks =
				{0x2e, 0x2c, 0x2d, 0x28, 0x29, 0x2f, 0x3d, 0x27, 0x2b, 0x3a, 0x3f, 0x21, 0x22, 0x25, 0x26, 0x2a, 0x3c, 0x3e, 0x3b, 0x7b, 0x40, 0x23, 0x20};

	private XmlUtils()
	{
	}

	/**
	 * state 0 means the first character of a value. An unknown type code always yields false.
	 */
	public final static boolean matchesType(char c, byte type, int state)
	{
		if (state == 0 && (c == '/' || c == ':'))
			return false; // can't start with slash or colon

		boolean ret = false;
		switch (type)
		{
			case 'a': // upperase char
				ret = isUpperLetter(c);
				break;
			case 'c': //any character in the upper case and digit set
				ret = isUpperOrDigit(c);
				break;
			case 'd': // digit or comma
				ret = isDigitOrComma(c);
				break;
			case 'e': // space
				ret = isSpace(c);
				break;
			case 'h': // hexadecimal char
				ret = isHexChar(c);
				break;
			case 'n': // numerical character
				ret = isDigitChar(c);
				break;
			case 'x':
				ret = isWordDelimiter(c);
				break;
			case 'y':
				ret = isUpperOrDigitOrPunct(c);
				break;
			case 'z':
				ret = isLetterOrDelimiter(c);
				break;
			default:
				break;
		}
		return ret;
	}

	public final static boolean isDigitChar(char c)
	{
		return Character.isDigit(c);
	}

	public final static boolean isDigitOrComma(char c)
	{
		return Character.isDigit(c) || c == ',';
	}

	public final static boolean isHexChar(char c)
	{
		// Only uppercase A to F are accepted. Character.isDigit also accepts non-ASCII Unicode
		// digits.
		return Character.isDigit(c) || c == 'A' ||
			c == 'B' || c == 'C' || c == 'D' ||
			c == 'E' || c == 'F';
	}

	public final static boolean isUpperLetter(char c)
	{
		return Character.isUpperCase(c);
	}

	public final static boolean isUpperOrDigit(char c)
	{
		return (Character.isUpperCase(c) || Character.isDigit(c));
	}

	public final static boolean isSpace(char c)
	{
		return c == ' ';
	}

	public final static boolean isWordDelimiter(char c)
	{
		if (Character.isLetter(c) || Character.isDigit(c))
			return true;
		for (int i = 0; i < unsafeChars.length; i++)
		{
			if (c == unsafeChars[i])
				return true;
		}
		return false;
	}

	public final static boolean isUpperOrDigitOrPunct(char c)
	{
		if (Character.isUpperCase(c) || Character.isDigit(c))
			return true;
		for (int i = 0; i < punctuation.length; i++)
		{
			if (c == punctuation[i])
				return true;
		}
		return false;
	}

	public final static boolean isLetterOrDelimiter(char c)
	{
		if (Character.isLetter(c) || Character.isDigit(c))
			return true;
		for (int i = 0; i < punctuationWithMarks.length; i++)
		{
			if (c == punctuationWithMarks[i])
				return true;
		}
		return false;
	}

	/**
	 * Skips exactly one "\r\n", "\r" or "\n" at ix, otherwise returns ix unchanged. For "a\r\nb",
	 * ix 1 gives 3, and ix at or past the length is returned as is.
	 */
	public final static int skipLineBreak(String line, int ix)
	{
		if (ix >= line.length())
			return ix;
		char ch = line.charAt(ix);
		if (ch == '\r')
		{
			ix++;
			if (ix >= line.length())
				return ix;
			ch = line.charAt(ix);
		}
		if (ch == '\n')
			ix++;
		return ix;
	}

	/**
	 * For 'd': no comma gives line.length(), a leading comma gives 0, and a second comma anywhere
	 * gives its index ("1,2,3" gives 3). A single inner comma gives -1, as do all other types.
	 */
	public final static int findCommaError(String line, byte type)
	{
		int ret = -1;
		switch (type)
		{
			case 'd': // Digits or commas
				int ns = line.indexOf(',');
				if (ns == -1) // no comma
					ret = line.length();
				else if (ns == 0) // leading comma
					ret = 0;
				else
				{
					ns = line.indexOf(',', ns + 1);
					if (ns != -1)
						ret = ns; // consec comma
				}
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Produces an indent string that is n 4-character tab-stops wide.
	 */
	public final static String indent(int n)
	{
		// indent(2) is eight spaces. Negative n throws NegativeArraySizeException.
		char[] s = new char[n * 4];
		Arrays.fill(s, ' ');
		return new String(s);
	}

	/**
	 * Converts string to a valid XML attribute name.
	 */
	public static String toXmlName(String name)
	{
		// name must be non-empty. "1a:b c" becomes "_1a_b_c".
		if (!Verifier.isXMLNameStartCharacter(name.charAt(0)))
			name = '_' + name;

		char[] buf = name.toCharArray();
		// Starts at 1 because index 0 is now a valid start character. Colons are replaced too, so
		// the result never carries a namespace prefix.
		for (int i = 1; i < buf.length; i++)
		{
			if (!Verifier.isXMLNameCharacter(buf[i]) || buf[i] == ':')
				buf[i] = '_';
		}
		return new String(buf);
	}

	public static String toXmlString(Element e)
	{
		return serializeElement(e, 0);
	}

	// Produces an XML reprensentation of the element.
	private static String serializeElement(Element e, int level)
	{
		// Each level adds four spaces. <a><b/></a> at level 0 gives "<a>\n    <b/>\n</a>\n".
		String indent = indent(level);

		StringBuffer out = new StringBuffer(indent); // start tag

		String name = e.getName();
		out.append("<").append(name);

		List att = e.getAttributes();
		if (att != null)
		{
			Iterator it = att.iterator();
			while (it.hasNext())
			{
				Attribute a = (Attribute)it.next();
				out.append(" ").append(a.getName())
					.append("=\"").append(escapeXml(a.getValue()))
					.append("\"");
			}
		}

		StringBuffer sb = new StringBuffer(); // child elements

		Iterator it = e.getChildren().iterator();
		while (it.hasNext())
		{
			Element child = (Element)it.next();
			sb.append(serializeElement(child, level + 1));
		}

		String childStr = sb.toString();
		String text = e.getText();

		// An element with neither text nor children is written as a self-closing tag.
		if (text.length() == 0 && childStr.length() == 0)
		{
			// empty tag format
			out.append("/>\n");
		}
		else
		{
			// long tag format
			out.append(">")
				.append(escapeXml(text));
			// Text comes directly after the start tag. Children follow on new lines, and the end
			// tag gets the parent's indent.
			if (childStr.length() > 0)
				out.append("\n").append(childStr)
					.append(indent);
			out.append("</").append(name).append(">").append("\n");
		}

		return out.toString();
	}

	// Replaces the XML markup characters with their entity references.
	private static String escapeXml(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c); break;
			}
		}
		return b.toString();
	}

	/**
	 * Returns the first direct child of this node that has the target name.
	 * Ignores deeper descendants.
	 */
	public static Node findChild(Node parent, String target)
	{
		NodeList list = parent.getChildNodes();
		for (int i = 0, n = list.getLength(); i < n; i++)
		{
			Node child = list.item(i);
			// Only element nodes count, and names are compared as qualified names, prefix
			// included.
			if (child.getNodeType() == Node.ELEMENT_NODE &&
				target.equals(child.getNodeName()))
				return child;
		}
		return null;
	}

	/**
	 * Returns a list of direct children with the target name.
	 * Ignores children with a different name
	 * or deeper descendants of all names.
	 */
	public static List findChildren(Node parent, String target)
	{
		List results = new ArrayList();
		NodeList list = parent.getChildNodes();
		for (int i = 0, n = list.getLength(); i < n; i++)
		{
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE &&
				target.equals(child.getNodeName()))
				results.add(child);
		}
		return results;
	}

	/**
	 * Returns a list of child element nodes.
	 * Omits attributes, CDATA
	 * and other non-element construct.
	 */
	public static List childElements(Node node)
	{
		List list = new ArrayList();
		NodeList children = node.getChildNodes();
		for (int i = 0, n = children.getLength(); i < n; i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				list.add(child);
		}
		return list;
	}

	/**
	 * Returns the text content of the specified node.
	 * Ignores non-text child nodes.
	 * Returns null if no text node is found.
	 */
	public static String textContent(Node node)
	{
		NodeList children = node.getChildNodes();
		for (int i = 0, n = children.getLength(); i < n; i++)
		{
			Node child = children.item(i);
			// Only the first text node is returned. CDATA sections are a separate node type and
			// are not matched.
			if (child.getNodeType() == Node.TEXT_NODE)
				return child.getNodeValue();
		}
		return null;
	}

	/**
	 * Checks whether a node has text content or attribute values.
	 * If a node has no attributes or child nodes (other than comments),
	 * it returns <I>true</I>.
	 */
	public static boolean hasNoContent(Node node)
	{
		// Any non-empty attribute value counts as content before children are examined.
		if (!hasNoAttributeValues(node))
			return false;

		NodeList children = node.getChildNodes();
		for (int i = 0, n = children.getLength(); i < n; i++)
		{
			Node child = children.item(i);
			short childType = child.getNodeType();
			// Text is not trimmed, so whitespace-only text counts as content. Comments and other
			// node types are ignored, and element children are checked recursively.
			if (childType == Node.TEXT_NODE)
			{
				String content = child.getNodeValue();
				if (content != null && content.length() > 0)
				{
					return false;
				}
			}
			else if (childType == Node.ELEMENT_NODE)
			{
				if (!hasNoContent(child))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks whether a node has no text content in its attributes.
	 */
	public static boolean hasNoAttributeValues(Node node)
	{
		// Attributes that are present but all empty still count as no values.
		if (node.hasAttributes())
		{
			NamedNodeMap aList = node.getAttributes();
			for (int i = 0, n = aList.getLength(); i < n; i++)
			{
				Node a = aList.item(i);
				String value = a.getNodeValue();
				if (value != null && value.length() > 0)
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns a reader for the specified file name, resolved to a URL.
	 */
	public static Reader openReader(String urls) throws IOException
	{
		String url = ReaderFactory.toUrl(urls);

		InputStream is = new URL(url).openStream();
		// Decodes with the platform default charset. Closing the reader closes the URL stream.
		return new InputStreamReader(is);
	}

	// describes the error message.
	public static String describeError (Throwable ex)
	{
		StringBuffer sbuf = new StringBuffer();

		// Walks the TransformException chain, one line per non-blank display message. It stops at
		// the first cause of another type or at null.
		for (;;)
		{
			if (!(ex instanceof TransformException))
				break;
			TransformException lex = (TransformException)ex;
			String s = lex.getDisplayMessage();
			if (s.trim().length() > 0)
				sbuf.append (s).append ('\n');
			ex = lex.getUnderlying();
		}

		if (ex != null)
		{
			String s = ex.getMessage();
			if (s != null)
			{
				// A "Code(x): " prefix is stripped, so "Code(x): bad input" becomes "bad input".
				if (s.startsWith ("Code("))
				{
					int ix = s.indexOf ("): ");
					if (ix != -1)
						s = s.substring (ix + 3);
				}
				sbuf.append (s);
			}
		}
		else if (sbuf.length() > 0)
			sbuf.deleteCharAt (sbuf.length()-1);

		return sbuf.toString();
	}

}
