/*
 * Represents a repeating group in the dictionary, built from an XML Loop definition whose Loop,
 * Segment and Element children become its kids in document order. Input parsing runs the kids in
 * order over a list of lines, and repeats as long as an iteration consumes lines, adding one tree
 * node per iteration. Req "M" decides whether a failure propagates or ends the loop quietly.
 * Output walks the matching DOM children and concatenates each kid's output, while the two-kid
 * forms handle a pair written as {first:second}.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftInputTree;
import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SwiftDictionaryLoop implements
	SwiftDictionaryLoopKid,
	SwiftDictionaryLoopParent,
	SwiftDictionaryElementParent,
	SwiftDictionarySegmentParent
{
	private SwiftDictionaryLoopParent parent;

	private String id;
	private String name;
	private String req;
	private String note;
	/**
	 * Kids in document order; parsing and output both visit them in this order.
	 */
	private List loopKids;

	public SwiftDictionaryLoop(
		SwiftDictionaryLoopParent parent,
		Element element)
		throws SwiftDictionaryException
	{
		this.parent = parent;
		this.id = element.getAttributeValue("ID");
		if ( this.id == null )
			throw new SwiftDictionaryException(
				"ERROR",
				SwiftDictionaryException.SWIFT_DICTIONARY_ID_NULL,
				new String[] { parent.getPath(), "Loop" });
		this.name = element.getAttributeValue("Name");
		this.req = element.getAttributeValue("Req");
		this.note = element.getAttributeValue("Note");
		// Kids are built after the fields are set, because a kid's constructor may call getPath on
		// this loop.
		readLoopKids(element);
	}

	private void readLoopKids(Element element)
		throws SwiftDictionaryException
	{
		this.loopKids = new ArrayList();

		for ( Iterator iter = element.getChildren().iterator(); iter.hasNext(); ) {
			Element ele = (Element) iter.next();
			String name = ele.getName();
			SwiftDictionaryLoopKid kid = null;
			if ( name.equals("Loop") )
				kid = new SwiftDictionaryLoop(this, ele);
			else if ( name.equals("Segment") )
				kid = new SwiftDictionarySegment(this, ele);
			else if ( name.equals("Element") )
				kid = new SwiftDictionaryElement(this, ele);
			this.loopKids.add(kid);
		}
	}

	public String getPath()
	{
		return new StringBuffer()
			.append(this.parent.getPath())
			.append("/")
			.append(this.id)
			.toString();
	}

	public int parseInput(
		SwiftParser parser,
		List inputArray,
		int lineNumber)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException
	{
		// Parses into a throwaway root first and then replays each collected subtree to the
		// parser, so no events reach the parser when parsing throws.
		SwiftInputTree t = new SwiftInputTree("fake");
		int next = parseInput(t, inputArray, lineNumber);
		for ( Iterator iter = t.getSubTree().iterator(); iter.hasNext(); ) {
			SwiftInputTree node = (SwiftInputTree) iter.next();
			node.sendToParser(parser);
		}
		return next;
	}

	public int parseInput(
		SwiftInputTree parent,
		List inputArray,
		int orginLineNumber)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException
	{
		int lineNumber = orginLineNumber;
		// Each pass builds one node, and lineNumber is threaded through all kids, each returning
		// the line after what it consumed.
		for ( int loopCount = 0; ; loopCount++ ) {
			SwiftInputTree node = new SwiftInputTree(this.id);
			int loopLineNumber = lineNumber;
			for ( Iterator iter = this.loopKids.iterator();
				iter.hasNext(); ) {
				SwiftDictionaryLoopKid loopKid = (SwiftDictionaryLoopKid) iter.next();
				try {
					lineNumber =
						loopKid.parseInput(node, inputArray, lineNumber);
				} catch ( SwiftInputException iex ) {
					// An index other than -1 carries the line reached where the exception was
					// thrown, so that becomes the current line.
					if (iex.index != -1)
					{
						lineNumber = iex.index;
					}
					iex =
						(SwiftInputException) checkRequestCondition(
							iex,
							loopCount,
							lineNumber,
							loopLineNumber);
					if ( iex != null ) {
						// The rethrown exception records the line reached so that an enclosing
						// loop can resume from it.
						iex.index = lineNumber;
						throw iex;
					}
					return lineNumber;
				} catch ( SwiftTypeVerifyingException vex ) {
					if (vex.index != -1)
					{
						lineNumber = vex.index;
					}
					vex =
						(SwiftTypeVerifyingException) checkRequestCondition(
							vex,
							loopCount,
							lineNumber,
							loopLineNumber);
					if ( vex != null ) {
						vex.index = lineNumber;
						throw vex;
					}
					return lineNumber;
				}
			}
			// A pass that consumed nothing ends the loop; without this break, kids accepting empty
			// input would repeat forever.
			if ( lineNumber != loopLineNumber ) {
				parent.addTreeNode(node);
			} else {
				// no input processed, end this loop
				break;
			}
		}
		return lineNumber;
	}

	private Exception checkRequestCondition(
		Exception ex,
		int count,
		int currentLineNumber,
		int loopLineNumber)
	{
		// Lines consumed in the current pass mean a partly matched iteration, which is always an
		// error.
		if ( currentLineNumber > loopLineNumber ) {
			return ex;
		} else {
			// A pass failing before consuming anything is an error only on the first pass of a
			// loop whose Req is "M".
			if ( (count == 0)
				&& ("M".equals(this.req)) )
				return ex;
			else
				return null;
		}
	}

	public void parseInput(
		SwiftParser parser,
		String inputString1,
		String inputString2,
		int lineNumber,
		int position)
		throws
			SwiftDictionaryException,
			SwiftInputException,
			SwiftTypeVerifyingException,
			SAXException
	{
		parser.startElement(this.id);
		// Handles a loop of exactly two Element kids, parsing inputString1 with the first and
		// inputString2 with the second; any other kid count yields an empty element.
		if ( this.loopKids.size() == 2 ) {
			SwiftDictionaryElement dicElement = (SwiftDictionaryElement) this.loopKids.get(0);
			dicElement.parseInput(parser, inputString1, 0, lineNumber, position);
			dicElement = (SwiftDictionaryElement) this.loopKids.get(1);
			// The second value's position skips the first value plus one separator character, so a
			// first value "AB" at position 10 puts the second at 13.
			dicElement.parseInput(parser, inputString2, 0, lineNumber, position + inputString1.length() + 1);
		}
		parser.endElement(this.id);
	}
	public String parseOutput(Node tree)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException
	{
		StringBuffer outputString = new StringBuffer();

		List nodes = SwiftToolkit.getChildren(
			tree,
			SwiftToolkit.toElementName(this.id));
		for ( Iterator iter = nodes.iterator(); iter.hasNext(); ) {
			Node loopTree = (Node) iter.next();
			// Occurrences for which SwiftToolkit.allNull returns true are skipped.
			if ( ! SwiftToolkit.allNull(loopTree) ) {
				for ( Iterator it = this.loopKids.iterator();
					it.hasNext(); ) {
					SwiftDictionaryLoopKid loopKid = (SwiftDictionaryLoopKid) it.next();
					outputString.append(loopKid.parseOutput(loopTree));
				}
			}
		}
		// A mandatory loop must produce some text, whether it found no occurrence or every
		// occurrence was skipped or empty.
		if ( (outputString.length() == 0) && ("M".equals(this.req)) ) {
			throw new SwiftOutputException(
				null,
				"transform.msg.swift.output.manditory",
				new String[] { getPath() });
		}
		return outputString.toString();
	}

	public String parseRawOutput(Node tree)
		throws
			SwiftDictionaryException,
			SwiftOutputException,
			SwiftTypeVerifyingException
	{
		StringBuffer outputString = new StringBuffer();
		List nodes = SwiftToolkit.getChildren(
			tree,
			SwiftToolkit.toElementName(this.id));
		for ( Iterator iter = nodes.iterator(); iter.hasNext(); ) {
			Node loopTree = (Node) iter.next();
			// Each occurrence of a two-Element loop is written as {first:second} from the raw
			// texts, for example {K:V}; other loops yield nothing.
			if ( this.loopKids.size() == 2 ) {
				outputString.append("{");
				SwiftDictionaryElement dicElement = (SwiftDictionaryElement) this.loopKids.get(0);
				outputString.append(dicElement.parseRawOutput(loopTree));
				outputString.append(":");
				dicElement = (SwiftDictionaryElement) this.loopKids.get(1);
				outputString.append(dicElement.parseRawOutput(loopTree));
				outputString.append("}");
			}
		}
		return outputString.toString();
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
		sb
		.append("<")
		.append("Loop")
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
		.append("Note")
		.append("=\"")
		.append(this.note)
		.append("\">\n");
		for ( Iterator iter = this.loopKids.iterator();
			iter.hasNext(); ) {
			SwiftDictionaryLoopKid loopKid = (SwiftDictionaryLoopKid) iter.next();
			// Kids are printed one indent level deeper, between the opening and closing Loop tags.
			sb.append(loopKid.toString(level + 1));
		}
		sb.append(indent);
		sb
		.append("</")
		.append("Loop")
		.append(">\n");
		return sb.toString();
	}

	public Element getGuiDictionary() throws SwiftDictionaryException
	{
		Element dic = new Element(SwiftToolkit.toElementName(this.id));
		if ( (this.name != null) && (this.name.length() > 0) )
			dic.addContent(this.name);
		for ( Iterator iter = this.loopKids.iterator();
			iter.hasNext(); ) {
			SwiftDictionaryLoopKid loopKid = (SwiftDictionaryLoopKid) iter.next();
			// The GUI tree mirrors the definition, with this loop's element holding its Name text
			// and then each kid's element.
			dic.addContent(loopKid.getGuiDictionary());
		}
		return dic;
	}
}
