package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.Map;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * class for segment uses in a message set
 *
 */
class SegmentUsage {
	/**
	 * A segment's use in a message set, linked to its template by tag.
	 */
	SefFile sefFile;		// reference to the SefFile object that contains this segment reference
	SefMessageSet message;	// the message set to which this segment reference belongs
	String xmlName;			// name for generation of XML document
	boolean stopAfterFirst;	// flag to indicate the parser to return after reading the first occurrence of this segment
	
	String tag;
	char userReq, dicReq;
	int maxUse;
	int ordinal;
	int mask;
	int positionNumber;
	
	SegmentUsage(SefFile sefFile, SefMessageSet message, String tag, char userReq, char dicReq, int maxUse, int ordinal, int mask, int positionNumber) {
		this.sefFile=sefFile;
		this.message=message;
		this.tag=tag;
		this.userReq=userReq;
		this.dicReq=dicReq;
		this.maxUse=maxUse;
		this.ordinal=ordinal;
		this.mask=mask;
		this.positionNumber=positionNumber;
	}
	
	/**
	 * lock a segment by locking the segment template it refers to
	 */
	void freezeSegment() {
		SegmentTemplate segment=findSegment();
		if(segment!=null)
			segment.lock();
	}
	
	/**
	 * shows the segment tag and its requirements
	 */
	public String toString() {
		return format("");
	}
	
	String format(String indent) {
		StringBuffer sb = new StringBuffer();
		// For userReq '!', tag N1, mask 2, ordinal 10, dicReq O and unlimited maxUse, this appends
		// "!N1*2@10,O,>1" after the position prefix.
		sb.append(indent + SefFile.positionNumber(positionNumber) + (userReq==0 ? "" : userReq+"") // empty if not defined
		    + tag + (mask==0 ? "" : "*"+mask)
		    + "@" + ordinal + "," + dicReq + "," + (maxUse==Integer.MAX_VALUE ? ">1" : maxUse+""));
		return sb.toString();
	}
	
	SegmentTemplate findSegment() {
		SegmentTemplate s=null;
		// Returns null for floating segments, for segments marked not used, and for tags absent
		// from the segment section.
		if(dicReq!='F' && userReq!='.')	// no lookup for floating segments or segments that are not used
			s=(SegmentTemplate)sefFile.m_segsSection.get(tag);
		return s;
	}
	
	String[] toPathKeys() {
		return new String[]{((SefLineParser)message).name+"/"+ordinal+"///", "//"+tag+"//"};
	}
	
	/**
	 * returns the XML representation of the segment described by a segment reference
	 * 
	 * @return the element, or null if the segment is not found or has no content
	 */
	Element toElement() {
		Element root=null;
		SegmentTemplate segment=findSegment();
		if (segment!=null) {
			root = new Element(xmlName);
			root = segment.toElement(this, null, mask, root);
			// Null here means the template added nothing, so no label or requirement is set.
			if (root!=null) {
				root.setAttribute("label", EDIToolkit.getLabel(tag,"Segment"), IXmlConstants.selverixTemplateNS);
				root.addContent("Segment: " + tag + ", Ordinal: " + SefFile.ordinalNumber(ordinal) + describeRequirement() + segment.empty());
				if(isMandatory(userReq,dicReq))
					root.setAttribute("required","Mandatory", IXmlConstants.selverixTemplateNS);
			}
		}
		return root;
	}

	/**
	 * parses the contiguous occurrences of this segment, skipping segments unknown to the dictionary,
	 * and reports segment errors if an acknowledgment writer is present
	 * @param ediParser
	 * @return true if at least one occurrence was found
	 */
	boolean parse(EDIParser ediParser) throws DictionaryParseException, EdiParseException, SAXException, IOException {
		EdiAckWriter extraDictionary = ediParser.extraDictionary;
		SegmentTemplate t=findSegment();
		
  	int seenCount=0;
  	String[] triplet=ediParser.getFirstElement();
  	if(ediParser.getElements()!=null) {
  		while(true) {
  			if (tag.equals(triplet[2])) {
  				// processed this segment
  				if(extraDictionary!=null && sefFile.m_isX) {
  				  handleEnvelope(extraDictionary);
  				}
  				seenCount++;
  				// Reported once, on the first occurrence beyond maxUse. With maxUse 2, the third
  				// occurrence reports and a fourth does not.
  				if (extraDictionary!=null && seenCount-1==maxUse)
  					extraDictionary.addSegmentError(5, triplet[0], triplet[1], tag.length(), triplet[2]);
  				if(t!=null) {
  				    ediParser.emitStartElement(xmlName, null);
  				    // apply all object variables contained in this segment
  					  if(extraDictionary!=null && sefFile.m_objvarsSection!=null)
  					    t.applyAll(this, null, ediParser, ediParser.getElements(), 1);
  				    // Index 1 skips element 0, which holds the segment tag.
  				    t.parseAll(this, null, mask, ediParser, 0, ediParser.getElements(), 1);
  				    ediParser.emitEndElement(xmlName);
  				} else if(extraDictionary!=null) {
  					// no segment template for this segment
  					extraDictionary.addSegmentError(2, triplet[0], triplet[1], tag.length(), triplet[2]);
  				}
  				ediParser.readSegment();
  				// Only one occurrence is consumed, and the next one is left for the following
  				// reference.
  				if(stopAfterFirst)
  					break;
  				triplet=ediParser.getFirstElement();
  			} else if(ediParser.getElements()!=null && sefFile.m_segsSection.get(triplet[2])==null) {
  				// segment is not in the dictionary: report and skip it
  				if(extraDictionary!=null) {
  					if (sefFile.m_isX)
  						extraDictionary.beginSegment(triplet[2]);
  					extraDictionary.addSegmentError(1, triplet[0], triplet[1], triplet[2].length(), triplet[2]); // unrecognized segment
  				}
  				ediParser.readSegment();
  				triplet=ediParser.getFirstElement();
  				if(ediParser.getElements()==null)
  					break;
  			} else
  				break; // not the segment we need
  		}
  	}
    
    if(extraDictionary!=null) {
    	// The tag is written into the triplet so a count error names this segment even when the
    	// parser stands at a segment with another tag.
    	triplet[2]=tag;
    	checkCount(seenCount, getCounts(ediParser.getStructureMap()), triplet, sefFile, ediParser);
		}
    return seenCount>0;
	}
	
	private void handleEnvelope(EdiAckWriter extraDictionary) throws IOException {
		// Reset for every segment of this reference.
		extraDictionary.segmentErrorReported=false;					 // reset flag
		if("ISA".equals(tag)) {
			extraDictionary.startInterchange();
		} else if("IEA".equals(tag))
			extraDictionary.endInterchange();
		else if("GS".equals(tag))
			extraDictionary.startFunctionalGroup();
		else if("GE".equals(tag))
			extraDictionary.endFunctionalGroup();
		else if("ST".equals(tag))
			extraDictionary.startTransactionSet();
		else if("SE".equals(tag))
			extraDictionary.endTransactionSet();
		else
			extraDictionary.beginSegment(tag);
	}
	
	/**
	 * writes all contiguous nodes named xmlName as segments
	 * 
	 * @param sb the buffer receiving the segments
	 * @param output the EDI output
	 * @param node the first node to process
	 * @return the first node not belonging to this segment
	 */
	Node write(StringBuffer sb, EdiOutput output, Node node, boolean firstTime, boolean lastTime, boolean segsWithSameTag) throws EdiOutputException {
		// positioned at the node (same name as xmlName) or right after the last child of the last node of same name
		SegmentTemplate t=findSegment();
		while(node!=null && node.getNodeName().equals(xmlName)) {
	  	// process each of contiguous nodes of same name (i.e. multiple instances of the same segment)
			if(firstTime || segsWithSameTag || output.started) {
				if(lastTime)
					output.started=true; // mark as started
				if(segsWithSameTag && !lastTime)
					output.incrementSegmentCount();
				if(t!=null) {
			  	final String delimiter=output.getElementDelimiter();
			    sb.append(tag).append(delimiter).append(t.render(output, node, mask));
			    output.appendTerminator(sb);
				}
			}
			// Tracked for every node, including those not written.
			output.trackTag(tag);
			node=SefFile.getNextSibling(node); // get next segment
		}

		return node;
	}
	
	/**
	 * returns a String that describes the segment usage according to its dictionary and user requirement codes
	 */
	String describeRequirement() {
		return appendRequirement(new StringBuffer(), userReq, dicReq, maxUse).toString();
	}
	
	/**
	 * append a description of the requirements and max use
	 * 
	 * @return sb
	 */
	static StringBuffer appendRequirement(StringBuffer sb, char uReq, char dReq, int maxUse) {
		// The dictionary requirement is described only when no user requirement is set. A maxUse
		// of 1 adds nothing.
		switch(uReq) {
			case 0:
				switch(dReq) {
					case 'M':
						sb.append(", Req: Mandatory");
						break;
					case 'O':
						sb.append(", Req: Optional");
						break;
					case 'C':
						sb.append(", Req: Conditional");
						break;
					case 'F':
						sb.append(", Req: Floating");
						break;
				}
				break;
			case '.':
				sb.append(", User Req: Not Used");
				break;
			case '!':
				sb.append(", User Req: Must Use");					
				break;
			case '-':
				sb.append(", User Req: Not Recommended");
				break;
			case '$':
				sb.append(", User Req: Recommended");
				break;
			case '&':
				sb.append(", User Req: Dependent");
				break;
		}
		if(maxUse==Integer.MAX_VALUE)
			sb.append(", Max Use: unlimited");
		else if (maxUse>1)
			sb.append(", Max Use: " + maxUse);
		return sb;
	}
	
	/**
	 * get min use, not used, recommended and not recommended flags
	 */
	int[] getCounts(Map m_structureMap) {
		int[] ret=null;
		// Dependent segments take their limits from the structure map. Without an entry they fall
		// back to the fixed limits, which are all zero for '&'.
		if(userReq=='&') {
			// dependent: look up the requirements for this segment path
			ret = sefFile.getReq(toPathKeys(), m_structureMap);
		}
		if(ret==null) {
			ret = getRequirementLimits(userReq, dicReq);
		}
		return ret;
	}
	
	/**
	 * whether a segment/element is mandatory according to its user or dictionary requirement
	 */
	static boolean isMandatory(char userReq, char dicReq) {
		boolean ret = false;
		// A user requirement, when set, overrides the dictionary one.
		if(userReq==0) {
			ret=dicReq=='M';
		} else {
			ret=userReq=='!';
		}
		return ret;
	}
	
	/**
	 * get requirement limits of a segment/element according to the user dictionary and SEF dictionary 
	 * 
	 * @return requirement limits of a segment/element: [min use, not used, recommended, not recommended]
	 */
	static int[] getRequirementLimits(char userReq, char dicReq) {
		int min=0, notUsed=0, recommended=0, notRecommended=0;
		switch(userReq) {
			case 0:
				switch(dicReq) {
					case 'M':
						min=1;
						break;
				}
				break;
			case '.':
				notUsed=1;
				break;
			case '!':
				min=1;
				break;
			case '-':
				notRecommended=1;
				break;
			case '$':
				recommended=1;
				break;
		}
		return new int[]{min, notUsed, recommended, notRecommended};
	}
	
	/**
	 * check the count of a segment against its requirement limits and report an error
	 */
	static void checkCount(int segsSeen, int[] total, String[] triplet, SefFile m_sefFile, EDIParser ediParser) throws IOException {
		int error=0;
		// Too few occurrences take precedence over a not-used segment being present. Recommended
		// and not recommended segments never produce an error.
		if(segsSeen<total[0]) {
			error=3;
		} else if(total[1]==1 && segsSeen>0) {
			error=2;
		} else if(total[2]==1 && segsSeen==0) {
	  	// no checks for recommended segments
		} else if(total[3]==1 && segsSeen>0) {
	  	// no checks for not recommended segments
		}
		if(error!=0) {
	  	// For X files the segment is begun first, so the error is attached to this tag.
	  	if(m_sefFile.m_isX) {
	  		ediParser.extraDictionary.beginSegment(triplet[2]);
	  	}
	  	ediParser.extraDictionary.addSegmentError(error, triplet[0], triplet[1], triplet[2].length(), triplet[2]);
		}
	}
	
}
