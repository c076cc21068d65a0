/*
 * Models one dictionary segment and maps it between EDI input and XML in both directions. The
 * constructor reads the segment's attributes and its Element and CompositeElement children from a
 * JDOM element. On input, parseInput(EDIParser,int) looks at segments from the parser, accepts
 * repeats that match this id and its condition up to the use limit, and hands each accepted
 * segment to the child kids in order. It then sends the resulting tree node to the parser. On
 * output, parseOutput walks the DOM child nodes named by xid and writes id, separators and the
 * kids' text into the buffer. Occurrence limits are enforced only when the parser or handler is
 * validating.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputElement;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIInputTree;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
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

public class EDIDictionarySegment implements EDIDictionaryKid,
						    EDIDictionaryLoopKid,
						    EDIDictionaryExpressionParent {

    private EDIDictionarySegmentParent parent;
    private String id;
    private String xid;
    private String name;
    private String note;
    /**
     * Only 0 or 1: Req "M" gives 1 and any other value, including a missing attribute, gives 0.
     */
    private int min;
    /**
     * Upper bound on repeats; when MaxUse is not given as a number, EDIToolkit.getInt is handed
     * Integer.MAX_VALUE as the fallback.
     */
    private int max;
    private EDIDictionaryExpression condition;
    /**
     * The order of this list is the order of elements in the segment: input parsing gives the kids
     * positions 1, 2, 3 and so on in this order, and output parsing passes a running node index
     * from one kid to the next.
     */
    private List segmentKids; // List of EDIDictionarySegmentKids

    public static final int UNRECOGNIZED_SEGMENT = 1;
    public static final int UNEXPECTED_SEGMENT   = 2;
    public static final int MANDATORY_SEGMENT_MISSING = 3;
    public static final int LOOP_OCCURS_OVER_MAX = 4;
    public static final int SEGMENT_EXCEEDS_USE  = 5;

    /**
     * Set from entry 0 of each transaction header segment and overwritten at every later header.
     */
    private String m_transactionId;
    private String m_messageId;


    public EDIDictionarySegment(EDIDictionarySegmentParent parent,
				Element element)
				throws EDIDictionaryException {

	this.parent = parent;
	id = element.getAttributeValue("ID");
	// ID is required; without it loading stops, and the message names the parent's path.
	if (id == null) {
	    throw new EDIDictionaryException("ERROR",
	    		   	   "transform.msg.edi.dictionary.id.null",
	    		   	   new String[] { parent.getPath(), "Segment" } );
	}
	xid = element.getAttributeValue("XID");
	// Falls back to a name derived from id, so xid, which getPath and the GUI element use, is
	// never null.
	if (xid == null)
	    xid = EDIToolkit.toElementName(id);

	name = element.getAttributeValue("Name");
	note = element.getAttributeValue("Note");

	String req = element.getAttributeValue("Req");
	if ("M".equals(req))	// Mandatory
	    min = 1;
	else
	    min = 0;			// Optional

	String maxUse = element.getAttributeValue("MaxUse");
	max = EDIToolkit.getInt(maxUse, Integer.MAX_VALUE);

	String type = element.getAttributeValue("Type");
	if (type != null) {
	    // Must come after id, xid and parent are set, because getPath() reads parent and xid.
	    condition = new EDIDictionaryExpression(getPath(), type);
	}

	segmentKids = new ArrayList();

        Iterator iter = element.getChildren().iterator();
        while (iter.hasNext()) {
            Element ele = (Element)iter.next();
	    // The local name hides the field name inside this loop. Any child other than Element or
	    // CompositeElement aborts loading at the first such child.
	    String name = ele.getName();
	    EDIDictionarySegmentKid kid = null;
	    if (name.equals("Element"))
		kid = new EDIDictionaryElement(this, ele);
	    else if (name.equals("CompositeElement"))
		kid = new EDIDictionaryCompositeElement(this, ele);
	    else
		throw new EDIDictionaryException("ERROR",
					"transform.msg.edi.dictionary.not.recognizable",
					new String[] { getPath(), name } );
	    segmentKids.add(kid);
        }
  }

    /*********************************/
    /*** Implements EDIDictionaryKid */
    /*********************************/

    /**
     * @return ID of this segment
     */
    public String getId() {
        return id;
    }

    /**
     * @return XID for this segment
     */
    public String getXId() {
        return xid;
    }

    /**
     * @return the list of EDIDictionarySegmentKid entries
     */
    public List getExpressionIds() {
        // Returns the field itself rather than a copy, so changes made by a caller change this
        // segment's kids.
        return segmentKids;
    }

    /**
     * @return whether this element is mandatory
     */ 
    public boolean isMandatory() {
	// Because min is only 0 or 1, this is simply the Req="M" flag.
	return min > 0;
    }

    /**
     * @return the path for this element in the dictionary
     */
    public String getPath() {
        // Example: a parent path "/T/L" with xid "X" gives "/T/L/X".
        return new StringBuffer().append(parent.getPath())
                                 .append("/")
                                 .append(xid)
                                 .toString();
    }

    /**
     * @return the dictionary text for displaying
     */
    public String toString() {
        try {
            // Any failure while building the GUI element is turned into its exception text instead
            // of being thrown.
            return EDIToolkit.elementToString(getGuiDictionary());
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    /**
     * @return a JDOMElement node for the GUI tree
     */
    public Element getGuiDictionary() throws EDIDictionaryException {

        // The GUI node is named by xid and carries label and required attributes in the template
        // namespace. It gets the description as text and one child per kid, in dictionary order.
        Element dic = new Element(xid);

        String desc = EDIToolkit.getDescription(name, note);
        dic.setAttribute("label", EDIToolkit.getLabel(id, desc),
                                    Template.selverixTemplateNS);
        dic.addContent(desc);

	dic.setAttribute("required",
                  EDIDictionaryRequirement.getRequirement(min),
		  Template.selverixTemplateNS);

        Iterator iter = segmentKids.iterator();
        while (iter.hasNext()) {
            EDIDictionarySegmentKid segmentKid =
					(EDIDictionarySegmentKid)iter.next();
            dic.addContent(segmentKid.getGuiDictionary());
        }
        return dic;
    }

    /*******************************************/
    /*** Implements EDIDictionaryLoopKid       */
    /*******************************************/

    private boolean parseInput(EDIParser parser,
			    EDIInputTree node,
			    List segment)
			    throws EDIDictionaryException,
			    EDIInputException {

        Set segmentsIgnored = parser.getSegmentsIgnored();
	// Header and footer checks run before the ignore check, so transaction boundaries are tracked
	// even for segments listed as ignored. The id match is case-insensitive.
	if (id.equalsIgnoreCase(parser.getTransactionHeader())) {
	    parser.newTransaction();
	    // The segment list must hold entries at the parser's configured id locations; a shorter
	    // segment makes these get calls fail.
	    parser.setTransactionId(
		((EDIInputElement)segment.get(parser.getTransactionIdLocation())).getValue());
	    parser.setMessageId(
		((EDIInputElement)segment.get(parser.getMessageIdLocation())).getValue());
	    EDIInputElement ediInputElement = (EDIInputElement)segment.get(0);
	    m_transactionId = ediInputElement.getValue(); 
	} else if (id.equalsIgnoreCase(parser.getTransactionFooter())){
	    parser.endTransaction();
	}

	// Returning false makes the caller skip flushCachedLoops and sendToParser, so an ignored
	// segment leaves no node behind.
	if (segmentsIgnored.contains(id))
	    return false;

	Iterator iter = segmentKids.iterator();
	// Starts at 1, so entry 0 of the segment list is never handed to a kid. With three kids,
	// positions 1 to 3 are read and index ends at 4.
	int index = 1;
	while (iter.hasNext()) {
	    EDIDictionarySegmentKid segmentKid =
		(EDIDictionarySegmentKid)iter.next();
	    segmentKid.parseInput(parser, node, segment, index);
	    index++;
	}
	//
	// check for excessive elements
	//
	boolean validating = parser.validating();
	if ( validating ) {
		// Example: three kids and a segment list of size 6 leave index 4 < 6, so entry 4 is
		// reported. Only the first surplus entry is reported, and it is recorded through
		// addElementError rather than thrown.
		if (index < segment.size()) {
	    	EDIInputElement element = (EDIInputElement)segment.get(index);
	    	parser.addElementError( new EDIInputException(parser.m_systemId,
						  new StringBuffer().append("").append(element.lineNo).toString(),
				  	  	  new StringBuffer().append("").append(element.position).toString(),
				  	  	  element.value.length(),
				  	  	  "transform.msg.edi.input.more.elements",
				  	  	  new String[] { getPath(),
							new StringBuffer().append("").append(element.lineNo).toString(),
							new StringBuffer().append("").append(element.position).toString() }) );
		}
	}

	return true;
    }

    public int parseInput(EDIParser parser,
		      int index)
		      throws EDIDictionaryException,
		      EDIInputException,
		      SAXException,
		      IOException {

	boolean validating = parser.validating();
	// When not validating, every repeat is optional and unbounded, so the loop ends only through
	// the returns below.
	int _min = validating ? min : 0;
	int _max = validating ? max : Integer.MAX_VALUE;

	for (int n = 0; n < _max; n++) {

	    // The segment is only looked at here; getNextSegment below moves past it only once it is
	    // accepted, so a segment that does not match stays in place for the next dictionary entry.
	    List segment = parser.getSegment();
	    parser.lastSegmentRun = EDIToolkit.getSegmentId(segment);
	    // A null segment means no more input. That is an error only while fewer than _min
	    // occurrences have been read.
	    if (segment == null) {
			// may be end of file; it's an error only if we have not gotten the min.
			if (n < _min)
		    throw new EDIInputException(parser.m_systemId,
						   null,
						   null,
						   0,
					   	   "transform.msg.edi.input.end",
					   	   new String[] {"last",
							  	  "last" } );
		return index;
	    }
	    // Example: with min 1, a different segment at n=0 throws MANDATORY_SEGMENT_MISSING, while
	    // the same mismatch at n=1 just ends the repeats.
	    if (!id.equals(EDIToolkit.getSegmentId(segment))) { // segment does not match
														    // mandatory missing
			if (n < _min) {
					// "?" and length 0 stand in when the segment list is empty and no position is
					// known.
					String lineNo = "?";
					String position = "?";
					int len = 0;
					if (segment.size() > 0) {
						EDIInputElement element = (EDIInputElement)segment.get(0);
			  			lineNo = new StringBuffer().append("").append(element.lineNo).toString();
			  			position = new StringBuffer().append("").append(element.position).toString();
			  			len = element.value.length();
					}

		    		throw new EDIInputException(parser.m_systemId,
						   lineNo,
						   position,
						   len,
					   	   "transform.msg.edi.input.segment.min",
					   	   new String[] { getPath(),
						  	  new StringBuffer().append("").append(_min).toString(),
						  	  new StringBuffer().append("").append(n).toString(),
				  	  	  	  lineNo,
				  	  	  	  position }, getId(),
							  MANDATORY_SEGMENT_MISSING,
				  	  	  	  parser.getActualSegmentCount(parser.getSegmentCount()));
			}
			return index;
			}

			// A false condition ends the repeats without consuming the segment. It is an error
			// only under the minimum, and then the exception carries the whole segment.
			if (condition != null && !condition.calculate(this,
			  		       segment,
			  		       parser,
				       		true)) {
					// may be valid but still quit condition == false
			String lineNo = "?";
			String position = "?";
			int len = 0;
			if (segment.size() > 0) {
				EDIInputElement element = (EDIInputElement)segment.get(0);
				lineNo = new StringBuffer().append("").append(element.lineNo).toString();
				position = new StringBuffer().append("").append(element.position).toString();
				len = element.value.length();
			}
			if (n < _min)
		    	throw new EDIInputException(parser.m_systemId,
						   lineNo,
						   position,
						   len,
					   	   "transform.msg.edi.input.segment.type",
					   	   new String[] { getPath(),
				  	  	  	  lineNo,
				  	  	  	  position }, segment,
							  UNEXPECTED_SEGMENT,
				  	  	  	  parser.getSegmentCount());
						// quit the loop
			return index;
			}

	    // Incremented before the kids run, so an exception from parseInput reports a count that
	    // includes the failing segment.
	    index++;
	    parser.getNextSegment();	// pass over segment that has been parsed.
	    // Each occurrence gets its own tree node named by xid.
	    EDIInputTree node = new EDIInputTree(xid);

	    boolean parsed = false;
		try {
	    		parsed = parseInput(parser, node, segment);
			} catch (EDIInputException ex) {
					ex.index = index;
					throw ex;
			} 
	    // Cached loops are flushed before this segment's node reaches the parser, which keeps that
	    // output order.
	    if (parsed) { // process the actions
		parser.flushCachedLoops();
		node.sendToParser(parser);
	    }
	}
	// Max has been reached, there may be a valid segment but cannot
	// cache that until counters have been flushed.
	// Just peek ahead, if there is the same segment then create exception
	// and hand it to the parser.
	List segment = parser.getSegment();
	// Reached only when n hits _max. Example: with max 2 and three such segments in a row, two are
	// consumed and the third is found here. The over-max exception is stored on the parser rather
	// than thrown, and the third segment is not consumed.
	if (segment != null && id.equals(EDIToolkit.getSegmentId(segment))) { // number of segments is over max
			String lineNo = "?";
			String position = "?";
			int lineNum = 0;
			int len = 0;
			if (segment.size() > 0) {
				EDIInputElement element = (EDIInputElement)segment.get(0);
		  		lineNo = new StringBuffer().append("").append(element.lineNo).toString();
				lineNum = element.lineNo;
				position = new StringBuffer().append("").append(element.position).toString();
				len = element.value.length();
			}
	
	    	EDIInputException ex = new EDIInputException(parser.m_systemId,
						   lineNo,
						   position,
						   len,
					   	   "transform.msg.edi.input.segment.max",
					   	   new String[] { getPath(),
				  	  	  	  new StringBuffer().append("").append(_max).toString(),
				  	  	  	  lineNo,
				  	  	  	  position }, getId(),
							  SEGMENT_EXCEEDS_USE,
				  	  	  	  parser.getActualSegmentCount(parser.getSegmentCount()));
			// Unlike the other paths, index here holds the line number of the offending segment,
			// or 0 when the segment is empty.
			ex.index = lineNum;
			parser.setSegmentMaxException(ex);
	}
	return index;
    }

    /**
     * index is a position in tree's child node list; the return value is the position just past
     * the children this segment consumed.
     */
    public int parseOutput(EDIOutputHandler handler,
		       Node tree,
		       StringBuffer output,
		       int index,
		       boolean firstTime,
		       boolean lastTime,
		       boolean inLoop)
		       throws EDIDictionaryException,
		       EDIOutputException {

	boolean validating = handler.validating();
	int _min = validating ? min : 0;
	int _max = validating ? max : Integer.MAX_VALUE;

        NodeList list = tree.getChildNodes();
        int length = list.getLength();

        for (int n = 0; n < _max; n++) {
            // Running out of child nodes ends the repeats; it is an error only below the minimum.
            if (index >= length) {
                if (n < _min) // it's an error only if we have not gotten the min.
                throw new EDIOutputException("transform.msg.edi.output.source.ends",
                                               new String[] { getPath(),
                                                              new StringBuffer().append("").append(min).toString(),
                                                              new StringBuffer().append("").append(n).toString() });
                return index;
            }
            Node node = list.item(index);
            String nodeName = node.getNodeName();
            // Output matches on the node name equal to xid, not on id.
            if (!nodeName.equals(xid)) { // Source tree does not match
                if (n < _min) // it's an error only if we have not gotten the min.
                throw new EDIOutputException("transform.msg.edi.output.source.not.matched",
                                               new String[] { getPath(),
                                                              nodeName });
                return index;
            }

            if (condition != null &&	// May be valid but still quit loop condition == false
               !condition.calculate(this, node, true)) {
                if (n < _min) // it's an error only if we have not gotten the min.
                throw new EDIOutputException("transform.msg.edi.output.segment.type",
                                               new String[] { getPath() });
                return index;
            }

            // Advanced before the all-null check, so an all-null node is consumed but writes
            // nothing and is not counted.
            index++;
			try {
            if (EDIToolkit.allNull(node)) {
                if (n < _min)
                throw new EDIOutputException("transform.msg.edi.output.source.ends",
                                               new String[] { getPath(),
                                                              new StringBuffer().append("").append(min).toString(),
                                                              new StringBuffer().append("").append(n).toString() });
            } else {

        // After a call with lastTime set, writeToEnd stays true, so later calls write even when
        // neither firstTime nor inLoop holds.
        if (firstTime || inLoop || handler.writeToEnd) {  // write if first time or in a loop

					if (lastTime )
						handler.writeToEnd = true; 


                StringBuffer _output = new StringBuffer();

                Iterator iter = segmentKids.iterator();
                // Each kid receives the node index left by the previous kid and returns where it
                // stopped within this node's children.
                int _index = 0;
                while (iter.hasNext()) {
                    EDIDictionarySegmentKid segmentKid = (EDIDictionarySegmentKid)iter.next();
                    _index = segmentKid.parseOutput(handler, node, _output, _index);
                }

                NodeList _list = node.getChildNodes();
                // Children left over after all kids ran are an error only when validating.
                if (validating && _index < _list.getLength())
                throw new EDIOutputException("transform.msg.edi.output.more.nodes",
                                               new String[] { getPath(),
                                                              _list.item(_index).getNodeName() });

				// Segments written inside a loop raise the handler's segment count unless this is
				// the last time.
				if (inLoop && !lastTime)
					handler.increaseNumSegments();		// increase count of segments

                // Produces id, the element separator, then the kids' text with trailing separators
                // removed, ending with the segment separator.
                output.append(id)
                      .append(handler.getElementSeparator())
                      .append(handler.removeTrailingSeparators(_output, handler.getElementSeparator()).toString());
                handler.appendSegmentSeparator(output);
				}
		// Runs for every node that is not all null, even when the write above was skipped.
		handler.calculateCounts(id);
            }
			} catch (EDIOutputException ex) {
		    	// Attaches the consumed-node index to any output error raised while writing this
		    	// occurrence.
		    	ex.index = index;
		    	throw ex;
			}
        }
        return index;
    }

    // Verifies that the header exists as required
    // According to the rules about the required header segment:
    // If top node is null, an optional header returns false and a mandatory one throws
    // If top node has elements then each element is checked according to the same rules
    // as elements for the method parseOutput.
    // Returns true if the header is verified to exist, so the top node will be verified
    // to be okay for further processing according to the parseOutput method, or
    // in the case of neither, an exception is thrown.
    public boolean verifyHeader(EDIOutputHandler handler,
			    Node header)
			    throws EDIDictionaryException,
			    EDIOutputException {

        // An empty header throws only when mandatory, with "1" expected and "0" found; an optional
        // empty header gives false.
        if (EDIToolkit.allNull(header)) {
	    if ( isMandatory() ) {
            throw new EDIOutputException(null,
                        "transform.msg.edi.output.source.ends",
                        new String[] { getPath(), "1", "0" });
	    }
		return false;
	}

        Iterator iter = segmentKids.iterator();
        int index = 0;
        while (iter.hasNext()) {
            EDIDictionarySegmentKid segmentKid =
		(EDIDictionarySegmentKid)iter.next();
            // The kids write into a throwaway buffer, so only their checks count here and no
            // header text is produced.
            index = segmentKid.parseOutput(handler,
			 		 header,
			 		 new StringBuffer(),
			 		 index);
        }

        NodeList list = header.getChildNodes();
        // Leftover header children throw whether or not the handler is validating.
        if (index < list.getLength())
            throw new EDIOutputException(null,
		"transform.msg.edi.output.more.nodes",
		new String[] { getPath(),
		               list.item(index).getNodeName() });

        return true;
    }
}
