package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A loop (or group) of a transaction set structure. Loops are a collection of segments or loops
 * that repeat in the transaction set according to the repeatCount attribute. The first segment of
 * the loop is its trigger.
 */
class SefLoop {
	SefFile m_sefFile;
	/**
	 * Transaction set container of the loop.
	 */
	SefMessage m_message;
	/**
	 * XML tag name corresponding to the loop.
	 */
	String m_xmlTag;
	String m_id;
	/**
	 * Number of times the loop may be repeated.
	 */
	int m_repeatCount;
	char m_userReq;
	char m_dicReq;
	int m_ordinal;
	int m_positionNumber;
	/**
	 * Containees. This list can contain SEF segment references (SefSegmentRef) and SEF loops
	 * (SefLoop).
	 */
	List m_segmentRefOrLoops;
	/**
	 * The first segment within the loop; the loop is started by this segment.
	 */
	SefSegmentRef m_trigger;
	
	SefLoop(SefFile sefFile, SefMessage sefMessage, String id, int repeatCount, int ordinal, int positionNumber) {
		m_sefFile = sefFile;
		m_message = sefMessage;
		m_id = id;
		m_repeatCount = repeatCount;
		m_segmentRefOrLoops = new ArrayList();
		m_ordinal = ordinal;
		m_positionNumber = positionNumber;
	}

	/**
	 * Sets trigger attribute according to the trigger segment and completes empty ID.
	 */
	void parsed(int linePosition, boolean isEnvelope) throws SefException {
		// The first containee must be a segment reference. An empty list or a leading loop throws.
		// That is reported as an error except for envelopes, where it is ignored and m_trigger
		// stays unset.
		try {
			m_trigger = (SefSegmentRef)m_segmentRefOrLoops.get(0);
			// The loop takes over the trigger's requirements. Outside envelopes the trigger itself
			// becomes mandatory with no user requirement, since it is present whenever the loop
			// is.
			m_userReq = m_trigger.m_userReq;
			m_dicReq = m_trigger.m_dicReq;
			if (!isEnvelope) {
				m_trigger.m_userReq = 0;
				m_trigger.m_dicReq = 'M';
			}
			m_trigger.m_isTrigger = true;
			// The trigger occurs once per repetition; another occurrence starts the next
			// repetition.
			m_trigger.m_max = 1;
			// An empty loop ID falls back to the trigger's tag.
			if (m_id == null || m_id.length() == 0) m_id = m_trigger.m_tag;
		} catch (Exception ex) {
			if (!isEnvelope) throw new SefException (null, "sef.line.error", new String[]{m_sefFile.m_lineNo + "", linePosition + 1 + "", "Loop or group trigger is expected."}, ex);
		}
	}
	
	/**
	 * Marks all referenced data elements, composites and segments as used.
	 */
	void markReferences() {
		// The contents of an unused loop are left unmarked.
		if (isUsed()) for (Iterator iter = m_segmentRefOrLoops.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if      (obj instanceof SefSegmentRef) ((SefSegmentRef)obj).markReferences();
			else if (obj instanceof SefLoop)       ((SefLoop)obj).markReferences();
		}
	}
	
	public String toString() {
		return toString("");
	}
	
	/**
	 * Generates string to print out. The format is:<br>
	 * <pre>
	 * PositionNumberUserReqLoopIdentifier:RepeatCount@Ordinal,Required
	 * </pre>
	 */
	String toString(String prefix) {
		StringBuffer sb = new StringBuffer();
		// Example: ID N1, repeat count 200, dictionary requirement 'O', with no position number,
		// user requirement or ordinal, gives "N1:200,O". A repeat count of Integer.MAX_VALUE
		// prints as ">1".
		sb.append(prefix).append(m_positionNumber > 0 ? SefFile.positionNumber(m_positionNumber) : "").append(m_userReq == 0 ? "" : m_userReq + "").append(m_id).append(":").append(m_repeatCount == Integer.MAX_VALUE ? ">1" : m_repeatCount + "").append(m_ordinal == 0 ? "" : "@" + m_ordinal).append(",").append(m_dicReq);
		for (Iterator iter = m_segmentRefOrLoops.iterator(); iter.hasNext();) {
			sb.append("\r\n");
			Object obj = iter.next();
			if (obj instanceof SefSegmentRef) sb.append(((SefSegmentRef)obj).toString(prefix + "    "));
			else if (obj instanceof SefLoop) sb.append(((SefLoop)obj).toString(prefix + "    "));
		}
		return sb.toString();
	}
	
	boolean isUsed() {
		// Only the '.' user requirement marks the loop unused; 0 (none set) counts as used.
		return m_userReq != '.';
	}
	
	/**
	 * Creates and returns a new element for the loop. The element structure depends on the sub-element.
	 */
	Element getXmlStructure() {
		// Callers receive null for an unused loop.
		if (!isUsed()) return null;
	    Element ret = new Element(m_xmlTag);
	    if (SefSegmentRef.isMandatory(m_userReq, m_dicReq)) ret.setAttribute("required", "Mandatory", Template.selverixTemplateNS);
	    ret.setAttribute("label", EDIToolkit.getLabel(m_id, m_sefFile.m_isX ? "Loop" : "Group"), Template.selverixTemplateNS);
	    ret.addContent((m_sefFile.m_isX ? "Loop: " : "Group: ") + m_id + getUsage());
		List list = new ArrayList();
		SefMessage.getXmlContents(m_segmentRefOrLoops, list, m_sefFile);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Element element = (Element)iter.next();
			ret.addContent(element);
		}
	    return ret;
	}
	
	/**
	 * Parses the loop as long as the ID of the current segment is equal to the tag of the trigger
	 * segment. Calls <code>SefMessage.parseInput(List, EDIParser, SefFile)</code> for the contents
	 * of each repetition. A loop whose trigger is not mandatory and not present is parsed once.
	 * @param parser     Object for parsing the file.
	 */
	void parseInput(EDIParser parser) throws SefValidationError, EDIInputException, SAXException, IOException {
		int repeatCount = 0;
		SefAcknowledgement sefAck = parser.m_sefAck;
		String[] segmentId = parser.getSegmentId();
		// An absent optional trigger still produces one loop element and one parse pass over the
		// contents.
		if (m_trigger.m_dicReq != 'M' && !m_trigger.m_tag.equals(segmentId[2])) {
			parser.startElement(m_xmlTag, null);
			SefMessage.parseInput(m_segmentRefOrLoops, parser, m_sefFile);
			parser.endElement(m_xmlTag);
			return;
		}
		// The current segment is read again after every repetition, so each pass must consume
		// segments for the loop to end.
		while (m_trigger.m_tag.equals(segmentId[2])) {
			repeatCount++;
			// Error 4 is logged once, on the repetition one past m_repeatCount: with a limit of
			// 200, on the 201st.
			if (sefAck != null && repeatCount - 1 == m_repeatCount) sefAck.logSegmentError(4, segmentId[0], segmentId[1], m_trigger.m_tag.length(), m_id);
			parser.startElement(m_xmlTag, null);
			SefMessage.parseInput(m_segmentRefOrLoops, parser, m_sefFile);
			parser.endElement(m_xmlTag);
			segmentId = parser.getSegmentId();
		}
		if (sefAck != null) {
			// The requirement check receives the loop ID in place of the segment tag.
			segmentId[2] = m_id;
			SefSegmentRef.checkReq(repeatCount, getReq(), segmentId, m_sefFile, parser);
		}
	}
	
	/**
	 * Generates output for each consecutive node named with the loop's XML tag. Returns the first
	 * node that does not belong to the loop, or <code>null</code> if output generation stopped.
	 * @param inLoop     Is true if we are already in loop state.
	 */
	Node parseOutput(StringBuffer sb, EDIOutputHandler outputHandler, Node siblingOrChild, boolean isTableModeOn, boolean isGroupModeOn, boolean inLoop) throws EDIOutputException {
		// When SefMessage.parseOutput returns false, null is returned so the caller knows
		// generation stopped.
		while (siblingOrChild != null && siblingOrChild.getNodeName().equals(m_xmlTag)) {
			if (!SefMessage.parseOutput(sb, outputHandler, m_segmentRefOrLoops, SefFile.getFirstChild(siblingOrChild), isTableModeOn, isGroupModeOn, inLoop, m_sefFile)) {
				siblingOrChild = null;
				break;
			}
			siblingOrChild = SefFile.getNextSibling(siblingOrChild);
		}
		return siblingOrChild;
	}
	
	/**
	 * Sets XML tag for the loop.
	 */
	void setXmlTag() {
		// A message with no name uses the bare loop ID as tag. Otherwise the prefix is LOOP_ or
		// GROUP_, depending on m_isX.
		if (m_message.m_name == null) {
			m_xmlTag = m_id;
		} else {
			m_xmlTag = (m_sefFile.m_isX ? "LOOP_" : "GROUP_") + m_id;
		}
	}
	
	void setXmlTag(int loopId) {
		// loopId 2 and ID N1 give LOOP2_N1.
		m_xmlTag = "LOOP" + loopId + "_" + m_id;
	}
	
	void initXmlTag() {
		SefMessage.initXmlTag(m_segmentRefOrLoops);
	}
	
	/**
	 * Generates usage information at the end of containee element name.
	 */
	String getUsage() {
		return SefSegmentRef.generateUsage(new StringBuffer(), m_userReq, m_dicReq, m_repeatCount).toString();
	}
	
	/**
	 * Returns the requirement of the loop as computed from its user and dictionary requirements.
	 */
	int[] getReq() {
		return SefSegmentRef.getReq(m_userReq, m_dicReq);
	}
}
