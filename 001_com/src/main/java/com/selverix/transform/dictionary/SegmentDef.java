/*
 * Describes one segment of an EDI dictionary, built from a dictionary XML element into an ordered
 * list of element and composite-element definitions. parse takes consecutive matching segments
 * from an EDIParser, checks their ID and optional Type rule, and passes each one to parseSegment.
 * parseSegment lets each child definition read its element and then emits the result. write does
 * the reverse: it walks matching DOM nodes, has each child append its text, and writes the segment
 * ID, delimiters and terminator. checkHeader reuses the child writers only to validate a header
 * node. Both directions honour Req and MaxUse only when validating.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.DataElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.parser.ParseNode;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SegmentDef implements NodeDef, LoopKid, Container {
	private PathProvider parent;// The parent, such as a LoopDef
	private String segmentId; // Original ID in the standard
	private String xmlName; // Name applied to XML
	private String name; // Description of the segment in the standard
	private String note;
	/**
	 * Set to 1 only when Req is exactly "M", so it serves as the minimum occurrence count when
	 * validating.
	 */
	private int required; // Parsed requirement
	private int maxUse; // Maximum occurrence times

	private ConditionEvaluator typeRule; // Constraint on segment type

	private List elements; // Children of type SefDefinition
	/**
	 * CODE_MIN, CODE_TYPE and CODE_MAX are the codes parse attaches to its EdiParseException
	 * instances.
	 */
	public static final int CODE_END = 1;
	public static final int CODE_TYPE = 2;
	public static final int CODE_MIN = 3;
	public static final int CODE_MORE = 4;
	public static final int CODE_MAX = 5;
	/**
	 * Filled by parseSegment from the first element of the transaction start segment.
	 */
	private String segmentValue;
	private String lastId;

	// A constructor with input of a parent and an XML segment element
	public SegmentDef(PathProvider parent, Element element)
			throws DictionaryException {
		this.parent = parent;

		segmentId = element.getAttributeValue("ID");
		if (segmentId == null) {
			throw new DictionaryException("ERROR",
					"transform.msg.edi.dictionary.id.null", new String[] {
							parent.getPath(), "Segment" });
		}

		xmlName = element.getAttributeValue("XID");
		if (xmlName == null) {
			xmlName = EDIToolkit.toElementName(segmentId);
		}

		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");

		String req = element.getAttributeValue("Req");
		if ("M".equals(req)) {
			required = 1;
		} else {
			required = 0;
		}

		String maxUseText = element.getAttributeValue("MaxUse");
		maxUse = EDIToolkit.getInt(maxUseText, Integer.MAX_VALUE);

		// The Type rule is checked against every occurrence on both parse and write; an occurrence
		// that fails it is treated as not matching this definition.
		String type = element.getAttributeValue("Type");
		if (type != null) {
			typeRule = new ConditionEvaluator(getPath(), type);
		}

		// Parse children
		elements = new ArrayList();

		// The order of child definitions fixes element positions: parseSegment starts at position
		// 1, write starts at child node 0.
		Iterator iter = element.getChildren().iterator();
		while (iter.hasNext()) {
			Element ele = (Element) iter.next();
			String name = ele.getName();

			SefDefinition kid = null;
			if (name.equals("Element")) {
				kid = new ElementDefinition(this, ele);
			} else if (name.equals("CompositeElement")) {
				kid = new CompositeElement(this, ele);
			} else {
				throw new DictionaryException("ERROR",
						"transform.msg.edi.dictionary.not.recognizable",
						new String[] { getPath(), name });
			}

			elements.add(kid);
		}
	}

	// Gets the ID of this segment
	@Override
	public String getId() {
		return segmentId;
	}

	@Override
	public String getXmlName() {
		return xmlName;
	}

	// Gets the child elements
	@Override
	public List getChildren() {
		return elements;
	}

	// Determines if the segment is required
	@Override
	public boolean isRequired() {
		return (required > 0);
	}

	// Gets the hierarchical path of this segment
	@Override
	public final String getPath() {
		// Unlike LoopDef, the path is built from the XML name rather than the standard ID.
		return parent.getPath() + "/" + xmlName;
	}

	// Gets the String of this segment
	@Override
	public String toString() {
		try {
			return EDIToolkit.elementToString(toElement());
		} catch (Exception ex) {
			return ex.toString();
		}
	}

	// Transforms this SegmentDef to an Element
	@Override
	public Element toElement() throws DictionaryException {
		Element dic = new Element(xmlName);

		String desc = EDIToolkit.getDescription(name, note);
		dic.setAttribute("label", EDIToolkit.getLabel(segmentId, desc),
				IXmlConstants.selverixTemplateNS);
		dic.addContent(desc);

		dic.setAttribute("required", Requirement.labelOf(required),
				IXmlConstants.selverixTemplateNS);

		Iterator iter = elements.iterator();
		while (iter.hasNext()) {
			SefDefinition segmentKid = (SefDefinition) iter.next();
			dic.addContent(segmentKid.getXmlElement());
		}

		return dic;
	}

	// Parses the segment and its children
	private boolean parseSegment(EDIParser parser, ParseNode node, List segment)
			throws DictionaryException, EdiParseException {
		// Get ignored segments
		Set segmentsIgnored = parser.getIgnoredSegments();

		// At the transaction start tag, start error collection and record the ids
		if (segmentId.equalsIgnoreCase(parser.getTransactionStartTag())) {

			// Entering a transaction starts a new error collection, and the ids are taken from the
			// positions given by the parser's start and end offsets.
			parser.startErrorCollection();
			parser.setInterchangeId(((DataElement) segment.get(parser
					.getSegmentEndOffset())).getValue());
			parser.setFunctionalId(((DataElement) segment.get(parser
					.getSegmentStartOffset())).getValue());
			DataElement ediInputElement = (DataElement) segment.get(0);
			segmentValue = ediInputElement.getValue();
		} else if (segmentId.equalsIgnoreCase(parser.getTransactionEndTag())) {
			parser.flushErrorGroup();
		}

		// The ignore check comes after the transaction bookkeeping, so ignored start or end
		// segments still open or flush error collection.
		if (segmentsIgnored.contains(segmentId)) {
			return false;
		}

		Iterator iter = elements.iterator();
		// Each definition reads one position. With three definitions, positions 1, 2 and 3 are
		// read and index ends at 4.
		int index = 1; // Parser starts with index 1
		while (iter.hasNext()) {
			SefDefinition segmentKid = (SefDefinition) iter.next();
			segmentKid.readFrom(parser, node, segment, index);
			index++;
		}

		// Report extra elements left in the segment
		boolean validating = parser.isValidating();
		// With index at 4 and a segment of size 6, the element at position 4 is reported. The
		// error is collected through addSegmentException rather than thrown, so parsing goes on.
		if (validating && (index < segment.size())) {
			DataElement element = (DataElement) segment.get(index);
			parser.addSegmentException(new EdiParseException(
							parser.systemId, "" + element.lineNumber, ""
									+ element.position, element.value.length(),
							"transform.msg.edi.input.more.elements",
							new String[] { getPath(), element.lineNumber + "",
									element.position + "" }));
		}
		// True tells parse to write the node; false means the segment is ignored.
		return true;
	}

	// Parses more than one instance of segments from an EDI input file
	@Override
	public int parse(EDIParser parser, int index) throws DictionaryException,
			EdiParseException, SAXException, IOException {

		boolean validating = parser.isValidating();
		int min = validating ? required : 0;
		int max = validating ? maxUse : Integer.MAX_VALUE;

		// Each pass handles one segment. The method returns as soon as input ends or the next
		// segment does not belong to this definition.
		for (int count = 0; count < max; count++) {
			// Read in a segment
			List segment = parser.getElements();
			parser.outputName = EDIToolkit.getSegmentId(segment);
			if (segment == null) {
				if (count < min) {
					throw new EdiParseException(parser.systemId, null, null, 0,
							"transform.msg.edi.input.end", new String[] {
									"last", "last" });
				}
				return index;
			}

			// On a mismatch the index is returned unchanged, so the caller can offer the segment
			// to the next sibling. Only a shortfall below the minimum is an error.
			if (!segmentId.equals(EDIToolkit.getSegmentId(segment))) {
				if (count < min) {
					String lineNo = "?";
					String position = "?";
					int len = 0;
					if (segment.size() > 0) {
						DataElement element = (DataElement) segment.get(0);
						lineNo = element.lineNumber + "";
						position = element.position + "";
						len = element.value.length();
					}
					throw new EdiParseException(parser.systemId, lineNo,
							position, len, "transform.msg.edi.input.segment.min",
							new String[] { getPath(), min + "", count + "",
									lineNo, position }, getId(), CODE_MIN,
									parser.adjustPosition(parser.getSegmentCount()));
				}
				return index;
			}

			// A failing Type rule is handled like a mismatch: it is an error only below the
			// minimum, and otherwise the segment is left for others.
			if (typeRule != null && !typeRule.evaluate(this, segment, parser, true)) {
				String lineNo = "?";
				String position = "?";
				int len = 0;
				if (segment.size() > 0) {
					DataElement element = (DataElement) segment.get(0);
					lineNo = element.lineNumber + "";
					position = element.position + "";
					len = element.value.length();
				}

				if (count < min) {
					throw new EdiParseException(parser.systemId, lineNo,
							position, len,
							"transform.msg.edi.input.segment.type",
							new String[] { getPath(), lineNo, position },
							segment, CODE_TYPE, parser.getSegmentCount());
				}

				return index;
			}

			// The index advances only after the ID and type checks pass. LoopDef compares indexes
			// to tell whether input was consumed.
			index++;
			parser.readSegment();
			ParseNode node = new ParseNode(xmlName);
			boolean parsed = false;
			try {
				parsed = parseSegment(parser, node, segment);

			} catch (EdiParseException ex) {
				// The exception carries the advanced index, so the enclosing loop sees that input
				// was consumed and rethrows instead of treating the segment as absent.
				ex.index = index;
				throw ex;
			}
			if (parsed) {
				// Pending loop output is flushed before this node is written, and only for
				// segments that were not ignored.
				parser.flushLoops();
				node.writeTo(parser);
			}
		}

		// Reached once the count hits MaxUse. A further segment with the same ID is recorded
		// through setSegmentMaxException rather than thrown, and here ex.index holds a line
		// number, not a segment index.
		List segment = parser.getElements();

		if ((segment != null) && segmentId.equals(EDIToolkit.getSegmentId(segment))) {
			String lineNo = "?";
			String position = "?";
			int lineNum = 0;
			int len = 0;
			if (segment.size() > 0) {
				DataElement element = (DataElement) segment.get(0);
				lineNo = element.lineNumber + "";
				lineNum = element.lineNumber;
				position = element.position + "";
				len = element.value.length();
			}
			EdiParseException ex = new EdiParseException(parser.systemId, lineNo, position, len,
						"transform.msg.edi.input.segment.max", new String[] { getPath(),
								max + "", lineNo, position }, getId(),
						CODE_MAX, parser.adjustPosition(parser.getSegmentCount()));

			ex.index = lineNum;
			parser.setSegmentMaxException(ex);
		}
		return index;
	}



	// Writes a segment parsed by the input tree and appended to an output file
	@Override
	public int write(EdiOutput handler, Node tree, StringBuffer output,
			int index, boolean firstTime, boolean lastTime, boolean inLoop)
			throws DictionaryException, EdiOutputException {

		boolean validating = handler.isValidating();
		int min = validating ? required : 0;
		int max = validating ? maxUse : Integer.MAX_VALUE;

		NodeList list = tree.getChildNodes();
		int length = list.getLength();

		int count = 0;
		while (count < max) {
			if (index >= length) {
				if (count < min) {
					throw new EdiOutputException(
							"transform.msg.edi.output.source.ends",
							new String[] { getPath(), required + "", count + "" });
				}
				break;
			}

			Node node = list.item(index);
			String nodeName = node.getNodeName();
			// A node with another name ends this segment's run and is left for the next sibling
			// definition.
			if (!nodeName.equals(xmlName)) {
				if (count < min) {
					throw new EdiOutputException(
							"transform.msg.edi.output.source.not.matched",
							new String[] { getPath(), nodeName });
				}
				break;
			}

			// An occurrence that fails the Type rule also ends the run, and is an error only below
			// the minimum.
			if (typeRule != null && !typeRule.evaluateNode(this, node, true)) {
				if (count < min) {
					throw new EdiOutputException(
							"transform.msg.edi.output.segment.type",
							new String[] { getPath() });
				}
				break;
			}

			index++;

			try {
				// An all-null node still counts as an occurrence but produces no text.
				if (EDIToolkit.allNull(node)) {
					if (count < min) {
						throw new EdiOutputException(
								"transform.msg.edi.output.source.ends",
								new String[] { getPath(), required + "",
										count + "" });
					}
				} // Otherwise write this instance
				else {
					// Write the segment the first time, inside a loop, or once output has started
					if (firstTime || inLoop || handler.outputStarted) {
						// On the last pass the first written segment sets outputStarted, so every
						// later segment is written even outside a loop.
						if (lastTime) {
							handler.outputStarted = true;
						}

						// Element text is collected separately so trailing separators can be
						// trimmed before it is added to the output.
						StringBuffer segmentOutput = new StringBuffer();

						Iterator iter = elements.iterator();
						int childIndex = 0;
						while (iter.hasNext()) {
							SefDefinition segmentKid = (SefDefinition) iter.next();
							childIndex = segmentKid.writeTo(handler, node, segmentOutput, childIndex);
						}

						NodeList childList = node.getChildNodes();
						int childListLength = childList.getLength();
						if (validating && childIndex < childListLength) {
							throw new EdiOutputException(
									"transform.msg.edi.output.more.nodes",
									new String[] {
											getPath(),
											childList.item(childIndex)
													.getNodeName() });
						}
						// Segments written inside a loop before the last pass are counted on the
						// handler.
						if (inLoop && !lastTime) {
							(handler).incrementSegmentCount();
						}

						// The output line is the segment ID, one element delimiter, the trimmed
						// element text, and then the handler's terminator.
						output.append(segmentId)
								.append(handler.getElementDelimiter())
								.append(handler.trimTrailingSeparator(segmentOutput,
										handler.getElementDelimiter()).toString());
						handler.appendTerminator(output);
					}
					// trackTag runs for every non-null occurrence, including those skipped because
					// output had not started.
					handler.trackTag(segmentId);
				}
			} catch (EdiOutputException ex) {
				// The position becomes the node index, already advanced past the failing node.
				ex.errorPosition = index;
				throw ex;
			}

			count++;
		}

		// Return index even when the valid max exceeded
		return index;
	}

	// Checks if the header node has valid data to be written
	public boolean checkHeader(EdiOutput handler, Node header)
			throws DictionaryException, EdiOutputException {
		// Runs the child writers into a throwaway buffer only to validate the header. Leftover
		// child nodes are rejected here whether or not validation is on.
		boolean result = true;
		if (EDIToolkit.allNull(header)) {
			if (isRequired()) {
				throw new EdiOutputException(null,
						"transform.msg.edi.output.source.ends",
						new String[] { getPath(), 1 + "", 0 + "" });
			}
			result = false;
		} else {
			Iterator iter = elements.iterator();
			int index = 0;
			while (iter.hasNext()) {
				SefDefinition segmentKid = (SefDefinition) iter.next();
				index = segmentKid.writeTo(handler, header, new StringBuffer(), index);
			}
			NodeList list = header.getChildNodes();
			if (index < list.getLength()) {
				throw new EdiOutputException( null, "transform.msg.edi.output.more.nodes",
						new String[] { getPath(), list.item(index).getNodeName() });
			}
		}
		return result;
	}
}
