/*
 * Defines one segment of a dictionary with its requirement, maximum repeat count, optional type
 * validator and ordered Element and CompositeElement children. parseInput consumes repeated
 * segments whose tag matches from an EdiParser, writes their values into a markup node and hands
 * it to the parser; formatOutput turns matching DOM nodes into tag-delimited EDI segments. Both
 * enforce repeat limits only in strict or validating mode and return an advanced position for the
 * next definition. matchHeader runs the element checks on one node without producing output.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.CountedValue;
import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.parser.MarkupNode;
import com.selverix.transform.kernel.output.AbstractEdiWriter;
import com.selverix.transform.util.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SegmentDefinition2 implements DictionaryNode, DictionaryEntry, ElementListHolder {
	private Identifiable parent;
	private String tagId;
	private String xmlName;
	private String name;
	private String note;
	private int requiredCount;
	private int maxUse;	
	private SegmentValidator typeCheck;
	private List children;	
	
	public SegmentDefinition2(Identifiable parent, Element element) throws DictionaryException3 {
		this.parent = parent;	
		tagId = element.getAttributeValue("ID");
		if (tagId == null) {
			throw new DictionaryException3("ERROR", "transform.msg.edi.dictionary.id.null",
					new String[] { parent.getId(), "Segment" });
		}
		// The optional XID attribute overrides the XML name; without it the name is derived from
		// the tag.
		xmlName = element.getAttributeValue("XID");
		if (xmlName == null) {
			xmlName = TextUtils.toXmlName(tagId);
		}
		this.name = element.getAttributeValue("Name");
		this.note = element.getAttributeValue("Note");
		String req = element.getAttributeValue("Req");
		// Only "M" makes the segment mandatory, requiring one occurrence; any other or missing
		// value requires none.
		if("M".equals(req)) {
			requiredCount = 1;
		}
		else {
			requiredCount = 0;
		}
		String maxUse = element.getAttributeValue("MaxUse");
		this.maxUse = TextUtils.parseIntOrDefault(maxUse, Integer.MAX_VALUE);	
		String type = element.getAttributeValue("Type");
		// Without a Type attribute typeCheck stays null and the type checks below are skipped.
		if(type != null) {
			typeCheck = new SegmentValidator(getId(),type);
		}	
		children = new ArrayList();
		Iterator iter = element.getChildren().iterator();
		while (iter.hasNext()) {
			Element ele = (Element) iter.next();
			String kidName = ele.getName();
			DictionaryItem3 kid = null;
			if (kidName.equals("Element")) {
				kid = new ElementDefinition(this, ele);

			} else if (kidName.equals("CompositeElement")) {
				kid = new CompositeElement2(this, ele);
			}
			else {
				// Any child other than Element or CompositeElement makes the whole definition fail
				// to load.
				throw new DictionaryException3("ERROR", "transform.msg.edi.dictionary.not.recognizable",
					new String[] { getId(), kidName });
			}
			children.add(kid);
		}						
	}
	
	/**
	 * @return the id of the dictionary node
	 */
	public String getTagId() { return tagId; }
	
	public String getName() {	return xmlName;	}
	
	public List getElements() { return children; }
	
	public boolean isRequired() { return (requiredCount > 0); }
	
	public String getId() {
		// Chains the parent id with the XML name, not the tag, e.g. parent "ORDERS" with name
		// "UNH" gives "ORDERS/UNH".
		return new StringBuffer().append(parent.getId()).append("/").append(xmlName).toString();
	}

	public String toString() {
		try {
			return TextUtils.toXmlString(toElement());
		} catch (Exception ex) {
			return ex.toString();
		}
	}
	
	public Element toElement() throws DictionaryException3 {
		Element dic = new Element(xmlName);
		dic.addContent(TextUtils.describe(name, note));
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			DictionaryItem3 segmentKid = (DictionaryItem3) iter.next();
			dic.addContent(segmentKid.toXml());
		}
		return dic;
	}

	private boolean parseChildren(EdiParser ediParser, MarkupNode parent, List elements) 
								throws DictionaryException3, EdiInputException {
		// An ignored segment produces no child nodes, and the false result keeps the caller from
		// writing its node.
		Set segmentsIgnored = ediParser.getIgnoredSegments();
		if (segmentsIgnored.contains(tagId)) {
			return false;
		}
		Iterator iter = children.iterator();
		// Starts at 1 because position 0 of the list holds the segment tag, which parseInput
		// compares with tagId.
		int index = 1;
		while (iter.hasNext()) {
			DictionaryItem3 segmentKid = (DictionaryItem3) iter.next();
			segmentKid.write(ediParser, parent, elements, index);
			index ++;
		}
		boolean validating = ediParser.isStrict();
		// After the loop index is the number of definitions plus one, so any value at that
		// position is undefined. Example: two definitions and four values leave index 3 < 4, and
		// the value at 3 is reported.
		if (validating && (index < elements.size())) {
		  CountedValue element = (CountedValue) elements.get(index);
		  throw new EdiInputException("transform.msg.edi.input.more.elements", 
			  		new String[] { getId(), "" + element.index, "" + element.occurrence });
		}
		return true;
	}
	
	public int parseInput(EdiParser ediParser, int elementIndex) 
										throws DictionaryException3, EdiInputException, 
												SAXException, IOException {
		
		boolean validating = ediParser.isStrict();
		int n = 0;
		// Outside strict mode no occurrence is required and any number is accepted.
		int _min = (validating)?requiredCount:0;
		int _max = (validating)?maxUse:Integer.MAX_VALUE;
		while (n < _max) {
			// The segment is only looked at here; readSegment consumes it once tag and type have
			// matched.
			List element = ediParser.getSegment();
			if (element == null) {
				if (n < _min) {
					throw new EdiInputException("transform.msg.edi.input.end",
							new String[] { "last", "last" });
				}
				return elementIndex;
			}
			//compare the name of the element with this
			String _elementTag = TextUtils.firstValue(element);
			// A different tag ends the repeats and leaves the segment for the next definition,
			// unless fewer than the minimum were seen, e.g. required count 1 and a first mismatch
			// throws with min 1, found 0.
			if (!tagId.equals(_elementTag)) {
				if (n < _min) {
					String lineNo = "?";
					String position = "?";
					if(element.size() > 0) {
						CountedValue elm = (CountedValue) element.get(0);
						lineNo = "" + elm.index;
						position = "" + elm.occurrence;
					} 
					throw new EdiInputException("transform.msg.edi.input.segment.min",
							new String[] {getId(), "" + _min, "" + n, lineNo,position });
				}
				return elementIndex;
			}
			if((typeCheck !=  null) && !typeCheck.validate(this,element,ediParser,true)) {
				if (n < _min) {
					String lineNo = "?";
					String position = "?";
					if(element.size() > 0) {
						CountedValue elm = (CountedValue) element.get(0);
						lineNo = "" + elm.index;
						position = "" + elm.occurrence;
					} 
					throw new EdiInputException("transform.msg.edi.input.segment.type",
							new String[] {getId(), lineNo, position});
				}
				return elementIndex;
			}
			// Counting before the children are parsed lets the exception position point at this
			// segment.
			elementIndex++; // increase element index regardless to indicates erroneous element
			ediParser.readSegment();
			MarkupNode segmentNode = new MarkupNode(xmlName);
			boolean parsed = false;
			try {
				parsed = parseChildren(ediParser, segmentNode, element);
			} catch (EdiInputException ex) {
			   ex.position = elementIndex;
			   throw ex;
			}
			if(parsed) {
				// Loops are closed before the node is written; an ignored segment still counts as
				// an occurrence.
				ediParser.closeLoops();
				segmentNode.writeTo(ediParser);
			}
			n++;
		} 
		return elementIndex;
		
	}
	
	public int formatOutput(AbstractEdiWriter ediWriter, Node dataTree, StringBuffer ediOutput,  
							int nodeIndex, boolean first, boolean last, boolean inLoop)
					throws DictionaryException3, com.selverix.transform.kernel.output.EdiWriteException {
		boolean validating = ediWriter.isValidating();
		int n = 0;
		int _min = (validating)?requiredCount:0;
		int _max = (validating)?maxUse:Integer.MAX_VALUE;		
		NodeList dataNodes = dataTree.getChildNodes();
		int dataNodesLength = dataNodes.getLength();
		while(n < _max) {
            if (nodeIndex >= dataNodesLength) {
		        if (n < _min) {
	              throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.source.ends", 
			  		new String[] { getId(), "" + requiredCount, "" + n });
	            }
	            break;
	        }
            Node node = dataNodes.item(nodeIndex);
            String nodeName = node.getNodeName();
            if (nodeName.equals(xmlName)) {
            	if((typeCheck == null) ||  typeCheck.validate(this,node,true)) {
					nodeIndex++; // increase element index regardless to indicates erroneous element
					try {						
						// An empty node is consumed and counts as an occurrence but emits nothing
						// and is not tracked.
						if (TextUtils.hasNoContent(node)) { // ignore empty node
							if (n < _min) {
								throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.source.ends", 
										new String[] { getId(), "" + requiredCount, "" + n });
							}
						} else {
						  // Text is produced for the first segment, for loop segments, or once a
						  // call with last set has raised pendingFlush, so later calls emit too.
						  if (first || inLoop || ediWriter.pendingFlush) {
						  	if (last) {
						  		ediWriter.pendingFlush = true;
						  	}
						  	StringBuffer output = new StringBuffer();	
							Iterator iter = children.iterator();
							// Unlike parsing, reading starts at 0 because the DOM node has no tag
							// child; each read returns the next unconsumed child index.
							int index = 0;
							while (iter.hasNext()) {
								DictionaryItem3 segmentKid = (DictionaryItem3) iter.next();
								index = segmentKid.read(ediWriter, node, output, index);
							}
							
							NodeList segmentKids = node.getChildNodes();
							if (validating && index < segmentKids.getLength()) {
							  throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.more.nodes", 
								  	new String[] { getId(), segmentKids.item(index).getNodeName() });
							}
							// Loop segments other than the last are counted as extra segments by
							// the writer.
							if (inLoop && !last) {
								ediWriter.incrementExtraSegCount();
							} 
							ediOutput.append(tagId).append(ediWriter.getElementDelimiter());
							ediOutput.append(ediWriter.removeEscapes(output, ediWriter.getElementDelimiter()).toString());
							ediWriter.appendTerminator(ediOutput);
						  }
						  // The tag is tracked for every non-empty matching node, including ones
						  // whose text was not emitted.
						  ediWriter.trackTag(tagId);
						}
					} catch (com.selverix.transform.kernel.output.EdiWriteException ex) {
						ex.position = nodeIndex;
						throw ex;
					}
				} else {
				  if (n < _min) {
			    	throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.segment.type", 
					 			  	new String[] { getId() });
			      }
			      // A node failing the type check ends the repeats at once and stays unconsumed.
			      return nodeIndex;
				}	
			} else {
	            if (n < _min) {
                  throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.source.not.matched",
		           			  new String[] {getId(), nodeName });
                }
                break;
            }
            n++;
		}	
		return nodeIndex;
	}

	public boolean matchHeader(AbstractEdiWriter ediWriter, Node dataTree)
			throws DictionaryException3, com.selverix.transform.kernel.output.EdiWriteException {
		// An empty node is an error only for a mandatory segment, reported as one required and
		// zero found.
		if (TextUtils.hasNoContent(dataTree)) {
			if (isRequired()) {
				throw new com.selverix.transform.kernel.output.EdiWriteException(null, "transform.msg.edi.output.source.ends",
						new String[] { getId(), "1", "0" });
			}
			return false;
		}

		Iterator iter = children.iterator();
		int index = 0;
		while (iter.hasNext()) {
			DictionaryItem3 segmentKid = (DictionaryItem3) iter.next();
			// Elements are read into a throwaway buffer so their checks run without producing
			// text.
			index = segmentKid.read(ediWriter, dataTree, new StringBuffer(), index);
		}

		NodeList segmentKids = dataTree.getChildNodes();
		// Leftover child nodes fail here in any mode, while formatOutput checks them only when
		// validating.
		if (index < segmentKids.getLength()) {
			throw new com.selverix.transform.kernel.output.EdiWriteException(null, "transform.msg.edi.output.more.nodes",
					new String[] { getId(), segmentKids.item(index).getNodeName() });
		}
		return true;
	}
		
}
