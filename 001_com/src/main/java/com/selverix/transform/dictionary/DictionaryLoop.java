/*
 * Defines a repeating group built from a JDOM Loop element whose children become nested loops,
 * segments or elements. Parsing repeats the child sequence over a list of transaction-set entries,
 * keeping one MessageNode per iteration. It stops when an iteration consumes nothing or fails at
 * its start. The parser-based variant buffers the iterations under a placeholder node and then
 * replays them as events. Output joins the children's output for each matching data node, and a
 * loop whose Req is "M" must produce some output.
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

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DictionaryLoop implements DictionaryItem, DictionaryParent, DictionaryNode, PathProvider, DictionarySegmentParent
{
	private DictionaryParent parent;
	private String id;
	private String name;
	private String req;
	private String note;
	/**
	 * An unrecognized child tag adds a null entry here.
	 */
	private List kids; // list of DictionaryItem

	public DictionaryLoop(DictionaryParent parent, Element e)
		throws DictionaryException
	{
		this.parent = parent;
		id = e.getAttributeValue("ID");
		if (id == null)
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null", new String[] { parent.getPath(), "Loop" });

		name = e.getAttributeValue("Name");
		req = e.getAttributeValue("Req");
		note = e.getAttributeValue("Note");
		parseChildren(e);
	}

	private void parseChildren(Element e)
		throws DictionaryException
	{
		kids = new ArrayList();

		// All children are read, unlike DictionaryBasic, which reads only "Element" children.
		for (Iterator iter = e.getChildren().iterator(); iter.hasNext();)
		{
			Element ele = (Element) iter.next();
			String name = ele.getName();
			DictionaryItem kid = null;
			if (name.equals("Loop"))
				kid = new DictionaryLoop(this, ele);
			else if (name.equals("Segment"))
				kid = new DictionarySegment(this, ele);
			else if (name.equals("Element"))
				kid = new DictionaryElement(this, ele);

			kids.add(kid);
		}
	}

	@Override
	public String getPath()
	{
		return parent.getPath() + "/" + id;
	}

	@Override
	public int parseInput(SwiftParser parser, List transactionSet, int index)
		throws
			DictionaryException,
			SwiftParserException,
			SwiftTypeException,
			SAXException
	{
		// Only this node's children are written out, so the placeholder's own name never reaches
		// the parser.
		MessageNode parent = new MessageNode("fake");
		int next = parseInput(parent, transactionSet, index);
		for (Iterator iter = parent.getChildren().iterator(); iter.hasNext();)
		{
			MessageNode node = (MessageNode) iter.next();
			// Events are replayed only after the whole loop has parsed; when an error is thrown,
			// nothing is written.
			node.writeTo(parser);
		}
		return next;
	}
	
	@Override
	public int parseInput(MessageNode parent, List transactionSet, int index)
		throws
			DictionaryException,
			SwiftParserException,
			SwiftTypeException,
			SAXException
	{
		// Has no upper bound; it ends when an iteration consumes no entries or a child failure
		// ends the loop.
		for (int n = 0;; n++)
		{
			MessageNode node = new MessageNode(id);
			// Start of this iteration, used to tell whether the iteration consumed anything.
			int _index = index;
			// parse each child
			for (Iterator iter = kids.iterator(); iter.hasNext();)
			{
				DictionaryItem loopKid = (DictionaryItem) iter.next();
				try
				{
					index = loopKid.parseInput(node, transactionSet, index);
				}
				catch (SwiftParserException iex)
				{
					// A value of -1 means the exception carries no position; otherwise the failure
					// position is adopted.
					if (iex.errorPosition != -1)
						index = iex.errorPosition;
					iex = (SwiftParserException)chooseError(iex, n, index, _index);
					if (iex != null)
					{
						iex.errorPosition = index;
						throw iex;
					}
					// The failure is swallowed, so the partial node is dropped and earlier
					// iterations are kept. For example, if the third iteration fails at its
					// starting entry 5, the loop returns 5.
					return index;
				}
				catch (SwiftTypeException vex)
				{
					if (vex.index != -1)
						index = vex.index;
					vex = (SwiftTypeException)chooseError(vex, n, index, _index);
					if (vex != null)
					{
						vex.index = index;
						throw vex;
					}
					return index;
				}
			}
			// determine next
			if (_index != index)
			{
				// Only iterations that consumed at least one entry are kept.
				parent.addChild(node);
				continue;
			}
			else
				break;
		}
		return index;
	}

	// Returns the error to report, or null when the loop simply ends here.
	private Exception chooseError(Exception ex, int n, int index, int _index)
	{
		// Progress inside the iteration makes the failure real. For example, with _index=3 and a
		// failure at 4, the error is thrown. A failure at 3 is thrown only on the first iteration
		// of a mandatory loop; otherwise the loop ends quietly.
		if (index > _index)
			return ex;
		else if (n == 0 && "M".equals(req))
			return ex;
		else
			return null;
	}

	/**
	 * Wraps a name/value pair in this loop's element. With exactly two children, both cast to
	 * DictionaryElement, the name is parsed at col and the value at col + name length + 1. For
	 * example, name "ab" at column 10 puts the value at column 13. Any other child count yields an
	 * empty element.
	 */
	public void parseNameValue(
		SwiftParser parser,
		String name,
		String value,
		int row,
		int col)
		throws DictionaryException,
			SwiftParserException,
			SwiftTypeException,
			SAXException
	{
		parser.startElement(id);

		if (kids.size() == 2)
		{
			DictionaryElement dicElement = (DictionaryElement) kids.get(0);
			dicElement.parseInput(parser, name, 0, row, col);

			dicElement = (DictionaryElement) kids.get(1);
			dicElement.parseInput(parser, value, 0, row, col + name.length() + 1);
		}

		parser.endElement(id);
	}

	@Override
	public String parseOutput(Node tree)
		throws DictionaryException,
			SwiftOutputException,
			SwiftTypeException
	{
		StringBuffer output = new StringBuffer();
		// One data node for each repetition of this loop.
		List loops = SwiftToolkit.getChildren(tree, SwiftToolkit.toElementName(id));
		for (Iterator iter = loops.iterator(); iter.hasNext();)
		{
			Node loop = (Node) iter.next();
			// Nodes for which SwiftToolkit.allNull is true contribute nothing.
			if (!SwiftToolkit.allNull(loop))
			{
				for (Iterator _iter = kids.iterator(); _iter.hasNext();)
				{
					DictionaryItem loopKid = (DictionaryItem) _iter.next();
					output.append(loopKid.parseOutput(loop));
				}
			}
		}
		// The mandatory check covers the combined output of all repetitions.
		if (output.length() == 0 && "M".equals(req))
			throw new SwiftOutputException(null, "transform.msg.swift.output.manditory", new String[] { this.getPath() });
		return output.toString();
	}

	/**
	 * Renders each repetition as "{name:value}" from the two children, such as "{A:B}". Missing
	 * texts give "{:}", and nothing is produced unless there are exactly two children.
	 */
	public String formatPairs(Node tree)
		throws DictionaryException,
			SwiftOutputException,
			SwiftTypeException
	{
		StringBuffer output = new StringBuffer();
		List loops = SwiftToolkit.getChildren(tree, SwiftToolkit.toElementName(id));
		for (Iterator iter = loops.iterator(); iter.hasNext();)
		{
			Node loop = (Node) iter.next();
			if (kids.size() == 2)
			{
				output.append("{");

				DictionaryElement dicElement = (DictionaryElement) kids.get(0);
				output.append(dicElement.getTextOrEmpty(loop));

				output.append(":");

				dicElement = (DictionaryElement) kids.get(1);
				output.append(dicElement.getTextOrEmpty(loop));

				output.append("}");
			}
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
		sb.append("<").append("Loop").append(" ");
		sb.append("ID").append("=\"").append(id).append("\"").append(" ");
		sb.append("Name").append("=\"").append(name).append("\"").append(" ");
		sb.append("Req").append("=\"").append(req).append("\"").append(" ");
		sb.append("Note").append("=\"").append(note).append("\">\n");

		for (Iterator iter = kids.iterator(); iter.hasNext();)
		{
			DictionaryItem loopKid = (DictionaryItem) iter.next();
			sb.append(loopKid.toXml(indent + 1));
		}

		sb.append(ind);
		sb.append("</").append("Loop").append(">\n");

		return sb.toString();
	}

	/**
	 * Build a data element for this node and its children.
	 */
	@Override
	public Element toElement()
		throws DictionaryException
	{
		// Builds the element from the Name text followed by each child's data tree, in order.
		Element dic = new Element(SwiftToolkit.toElementName(id));
		if (name != null && name.length() > 0)
			dic.addContent(name);
		for (Iterator iter = kids.iterator(); iter.hasNext();)
		{
			DictionaryItem loopKid = (DictionaryItem) iter.next();
			dic.addContent(loopKid.toElement());
		}
		return dic;
	}
}
