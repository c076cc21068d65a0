package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.MessageNode;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.SwiftToolkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A leaf entry that matches a span of text against its Type expression. Type is required; the
 * other attributes may be null.
 */
public class DictionaryElement implements DictionaryItem
{
	private DictionaryNode parent;
	private String id;
	private String name;
	private String req;
	private String type;
	private String note;

	private TypeExpression typeExpr;
	private Map typeExprs;


	public DictionaryElement(DictionaryNode parent, Element e)
		throws DictionaryException
	{
		this.parent = parent;
		id = e.getAttributeValue("ID");
		if (id == null)
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null", new String[] { parent.getPath(), "Element" });

		name = e.getAttributeValue("Name");
		req = e.getAttributeValue("Req");
		type = e.getAttributeValue("Type");
		// An empty Type is accepted. In parseElement it means the element takes the rest of the
		// text.
		if (type == null)
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.attribute.null", new String[] { this.getPath(), "Type" });
		note = e.getAttributeValue("Note");
	}

	@Override
	public final String getPath()
	{
		return parent.getPath() + "/" + id;
	}

	/**
	 * Get the type expression of current element.
	 * @return an expression object that describes the type of current element.
	 */
	public TypeExpression getTypeExpr()
		throws TypeExpressionException
	{
		// Built once from the whole Type string and reused.
		if (typeExpr == null)
			typeExpr = new TypeExpression(getPath(), type);
		return typeExpr;
	}

	/**
	 * Get the type expression of one option.
	 *
	 * @param index the index of the expected option.
	 * @return an expression object that describes the type of current element.
	 */
	public TypeExpression getTypeExpr(int index)
		throws DictionaryException
	{
		// A negative index selects the whole Type string rather than one option.
		if (index < 0)
			return getTypeExpr();

		// look in the cache first
		if (typeExprs == null)
			typeExprs = new HashMap();
		Integer key = new Integer(index);
		TypeExpression typeExpr = (TypeExpression)typeExprs.get(key);

		// if not found, create and cache it
		if (typeExpr == null)
		{
			// Separators are returned as tokens, so each "|" counts as an option boundary and an
			// empty option between two separators still has an index. For "S||an3", index 1 lands
			// on the second "|" and yields "". For "S|an5|", index 2 also yields "". For
			// "S|an5|an3", index 3 is reported missing.
			StringTokenizer st = new StringTokenizer(type, "|", true);
			String typeOption = null;
			int count = 0;
			while (st.hasMoreTokens())
			{
				String next = st.nextToken();
				if (count == index)
				{
					typeOption = next;
					break;
				}
				if (next.equals("|"))
					count++;
			}
			if (typeOption == null || typeOption.equals("|"))
			{
				// The message gives the option number one-based.
				if (count != index)
					throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.type.option.missing", new String[] { this.getPath(), "" + (index + 1) });
				typeOption = "";
			}
			typeExpr = new TypeExpression(getPath(), typeOption);
			// Cached per option index, so each option's expression is built at most once.
			typeExprs.put(key, typeExpr);
			return typeExpr;
		}

		return typeExpr;
	}

	public int parseInput(MessageNode parent, String text, int index, int row, int col, int typeExprIndex)
		throws
			DictionaryException,
			SwiftInputException,
			SwiftTypeException,
			SAXException
	{
		// Exactly one of parent and parser is non-null, and parseElement writes to whichever it
		// gets.
		return parseElement(parent, null, text, index, row, col, typeExprIndex);
	}

	public int parseInput(SwiftParser parser, String text, int index, int row, int col, int typeExprIndex)
		throws
			DictionaryException,
			SwiftInputException,
			SwiftTypeException,
			SAXException
	{
		return parseElement(null, parser, text, index, row, col, typeExprIndex);
	}

	public int parseInput(SwiftParser parser, String text, int index, int row, int col)
		throws
			DictionaryException,
			SwiftInputException,
			SwiftTypeException,
			SAXException
	{
		// -1 selects the whole Type expression.
		return parseInput(parser, text, index, row, col, -1);
	}

	@Override
	public int parseInput(SwiftParser parser, List transactionSet, int index)
		throws
			DictionaryException,
			SwiftInputException,
			SwiftTypeException
	{
		// An element is parsed from text, never from a transaction set. Both list-based entries
		// always throw.
		throw new UnsupportedOperationException("parseInput(SWIFTParser, List, int) is not supported in class SwiftDictionaryElement");
	}

	@Override
	public int parseInput(MessageNode parent, List transactionSet, int index)
		throws DictionaryException, SwiftInputException, SwiftTypeException
	{
		throw new UnsupportedOperationException("parseInput(SwiftInputTree, List, int) is not supported in class SwiftDictionaryElement");
	}

	private int parseElement(MessageNode parent, SwiftParser parser, String text, int index, int row, int col, int typeExprIndex)
		throws SwiftInputException, SwiftTypeException, DictionaryException, SAXException
	{
		// With an empty Type, the element consumes from index to the end of the text.
		int next = text.length();

		TypeExpression expr = null;
		if (type.length() > 0)
		{
			expr = this.getTypeExpr(typeExprIndex);
			next = expr.match(text, index, row, col);
		}

		// A match that consumes nothing emits nothing and returns index unchanged, which callers
		// read as "not present".
		if (next != index)
		{
			String nodeText  = text.substring(index, next);
			// Affixes are removed from the emitted value only. The returned position still counts
			// them.
			if (expr != null)
				nodeText = expr.stripAffixes(nodeText);

			if (parent != null)
			{
				// export to a parent node
				MessageNode node = new MessageNode(id, nodeText);
				parent.addChild(node);
			}
			else
			{
				// export to a parser
				parser.startElement(id);
				parser.characters(nodeText);
				parser.endElement(id);
			}
		}

		return next;
	}

	/**
	 * Get text of the element from a data node.
	 *
	 * @param tree the data tree which provides data of sub-tree of transaction
	 *   set.
	 * @returns the text of this element or null if not found.
	 */
	public String getText(Node tree)
	{
		// Returns the raw text, or null when the tree has no child for this ID.
		String text = null;
		Node ele = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(id));
		if (ele != null)
			text = SwiftToolkit.getText(ele);
		return text;
	}

	/**
	 * Get text of the element from a data node. The text is normalized and
	 * validated (rejected if they are not valid).
	 *
	 * @param tree the data tree which provides data of sub-tree of transaction
	 *   set.
	 * @param typeExprIndex the zero base option index if original type
	 *   expression includes multiple options (e.g. type="S|an5|an3").
	 * @returns the text of this element or an empty string if not found.
	 */
	public String getValidatedText(Node tree, int typeExprIndex)
		throws
			DictionaryException,
			SwiftOutputException,
			SwiftTypeException
	{
		String text = getText(tree);
		if (text == null)
			text = "";

		TypeExpression expr = getTypeExpr(typeExprIndex);
		// The wrapped text must match completely from position 0. Row and column are -1 because
		// there is no input position.
		String text1 = expr.wrap(text);
		try
		{
			int last = expr.match(text1, 0, -1, -1);
			// Unmatched trailing characters are reported with the original text and the surplus.
			if (last != text1.length())
			{
				String extra = text1.substring(last);
				throw new SwiftOutputException(null, "transform.msg.swift.output.too.long", new String[] { text, this.getPath(), extra });
			}
		}
		catch (SwiftTypeException ex)
		{
			// An empty value that fails in wrapped form is checked again unwrapped. If that match
			// throws, its exception replaces the original one.
			if (text.length() == 0)
			{
				// validate the empty text itself
				expr.match("", 0, -1, -1);
				return "";
			}
			throw ex;
		}

		// The wrapped form is returned, not the text as found in the tree.
		return text1;
	}

	@Override
	public String parseOutput(Node tree)
		throws DictionaryException, SwiftOutputException, SwiftTypeException
	{
		throw new UnsupportedOperationException("parseOutput(Node) is not supported in class SwiftDictionaryElement");
	}

	public String getTextOrEmpty(Node tree)
		throws DictionaryException,
			SwiftOutputException,
			SwiftTypeException
	{
		// No validation here: a missing element simply becomes "".
		String text = getText(tree);
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * A human readable representation.
	 */
	@Override
	public String toString()
	{
		try
		{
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
	@Override
	public String toXml(int indent)
		throws DictionaryException
	{
		String ind = SwiftToolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();

		sb.append(ind);
		sb.append("<").append("Element").append(" ");
		sb.append("ID").append("=\"").append(id).append("\"").append(" ");
		sb.append("Name").append("=\"").append(name).append("\"").append(" ");
		sb.append("Req").append("=\"").append(req).append("\"").append(" ");
		sb.append("Type").append("=\"").append(type).append("\"").append(" ");
		// Null attributes are printed as the literal "null".
		sb.append("Note").append("=\"").append(note).append("\"").append("/>\n");

		return sb.toString();
	}

	@Override
	public Element toElement()
		throws DictionaryException
	{
		Element dic = new Element(SwiftToolkit.toElementName(id));
		if (name != null && name.length() > 0)
			dic.addContent(name);
		return dic;
	}

	public Element toElement(int option)
		throws DictionaryException
	{
		// Returns null when the chosen option's type is empty, so no element is built for that
		// option.
		if (getTypeExpr(option).getType().length() == 0)
			return null;
		else
		{
			Element dic = new Element(SwiftToolkit.toElementName(id));
			if (name != null && name.length() > 0)
				dic.addContent(name);
			return dic;
		}
	}
}
