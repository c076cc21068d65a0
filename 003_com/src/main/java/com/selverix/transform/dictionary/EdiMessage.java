/*
 * Builds one message definition from a dictionary element and uses it both to parse input and to
 * format output. The constructor keeps the element's Segment and Group children in document order,
 * and parse, format, toElement and describe all visit that list in the same order. parse first
 * looks ahead at the next segment, rejecting an MSH header whose message type differs, then pushes
 * a node and a mark on the TreeBuilder before running the children. A child result of 2 or 3 stops
 * the walk and rolls back to the mark, while any other outcome discards the mark. format follows
 * the same walk on a SegmentCursor, without the header check or the node push.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.Segment;
import com.selverix.transform.parser.MshSegment;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class EdiMessage implements DictionaryItem2 {
	private String messageType;
	private String messageEvent;
	private String messageDescription;
	/**
	 * Defaults to 1. When setMinOccurs sets it to 0, a 2 or 3 outcome is reported as 0: in format
	 * always, in parse only when the locator is not skipping.
	 */
	private int minOccurs = 1;
	private List children;  // children can include nested groups or segments

	public EdiMessage(Hl7Dictionary dic, Element message) {
		messageType = message.getAttributeValue("Type", Hl7Dictionary.NAMESPACE);
		messageEvent = message.getAttributeValue("Event", Hl7Dictionary.NAMESPACE);
		messageDescription = message.getAttributeValue("Description", Hl7Dictionary.NAMESPACE);

		this.children = new ArrayList();

		Element pan = null;
		for(Iterator iter = message.getChildren().iterator(); iter.hasNext();){
			pan = (Element)iter.next();
			// Elements from other namespaces and other element names are ignored, so only
			// SegmentReference and DictionaryGroup objects end up in children.
			if(pan.getNamespace().equals(Hl7Dictionary.NAMESPACE)){
				String name = pan.getName();
				if(name.equals("Segment")){
					this.children.add(new SegmentReference(dic, pan));
				}else if(name.equals("Group")){
					this.children.add(new DictionaryGroup(dic, pan));
				}
			}
		}
	}
	
	public Element toElement() throws Hl7DictionaryException{
		Element dicRoot = new Element(this.messageType);
		// The description goes in as text content ahead of the child elements.
		dicRoot.addContent(this.messageDescription);
		
		for(Iterator iter = this.children.iterator(); iter.hasNext();){
			DictionaryItem2 pan = (DictionaryItem2)iter.next();
			dicRoot.addContent(pan.toElement());
		}

		return dicRoot;
	}
	
	public int parse(TreeBuilder locator){
		try{
			// The popMark in finally releases the mark even when nextSegment throws.
			locator.pushMark();
			Segment segment;
			try {
				segment = locator.nextSegment();
			} finally {
				locator.popMark();
			}

			// With no segment left the message returns 0 before any node is pushed. A segment that
			// is not an MSH header, or an exception during the look-ahead, falls through to normal
			// parsing.
			if (segment == null) {
				return 0;
			}else if (segment instanceof MshSegment) {
				MshSegment header = (MshSegment) segment;
				String messageType = header.getMessageType();
				// The local messageType shadows the field; it is compared with the field value.
				if (!messageType.equals(this.messageType)) return 0;
			}
		}catch(Exception ex){
		}

		locator.pushNode(this.messageType);
		locator.pushMark();

		int ret, ret1, notApplied;
		ret = 1;
		notApplied = 0;

		DictionaryItem2 pan;

		// Example: children returning 1, 1 and 3 give notApplied 5 and ret 3, and the walk stops
		// at the third child. Children returning 0, 0 and 0 leave ret at 1 until the check below.
		for(Iterator iter = this.children.iterator(); iter.hasNext();){
			pan = (DictionaryItem2)iter.next();
			ret1 = pan.parse(locator);
			notApplied += ret1;
			if (ret1 == 3 || ret1 == 2) {
				ret = ret1;
				break;
			}
		}
		// A zero sum, for example when every child returned 0, turns the result into 0.
		if(notApplied == 0){
			ret = 0;
		}

		if ((ret == 3) ||
				(ret == 2)) {
			locator.popMark();
			// The skipping state is read after the mark is popped. It decides whether an optional
			// message reports the failure as 0.
			boolean mshPassed = locator.isSkipping();

			if(!mshPassed && this.minOccurs == 0){
				ret = 0;
			}
		} else {
			locator.discardMark();
		}
		// The node is popped with a flag saying whether the result is 0. Skipping is then reset so
		// that it does not carry into the next item.
		locator.popNode(ret == 0, true);
		locator.setSkipping(false);
		return ret;
	}

	public int format(SegmentCursor locator){
		locator.pushMark();

		int ret, ret1, notApplied;
		ret = 1;
		notApplied = 0;

		DictionaryItem2 pan;

		for(Iterator iter = this.children.iterator(); iter.hasNext();){
			pan = (DictionaryItem2)iter.next();
			ret1 = pan.format(locator);
			notApplied += ret1;
			if (ret1 == 3 || ret1 == 2) {
				ret = ret1;
				break;
			}
		}
		if(notApplied == 0){
			ret = 0;
		}

		if ((ret == 3) ||
				(ret == 2)) {
			// On a 2 or 3 outcome the cursor returns to the mark taken at entry. An optional
			// message then reports 0.
			locator.restoreMark();
			if(this.minOccurs == 0){
				ret = 0;
			}
		} else {
			locator.discardMark();
		}
		return ret;
	}

	public String getName() {
		return this.messageType;
	}
	public String getMessageType() {
		return this.messageType;
	}

	public String getEvent() {
		return this.messageEvent;
	}

	public String getDescription() {
		return this.messageDescription;
	}
	public void setMinOccurs(int minOccurs){
		this.minOccurs = minOccurs;
	}

	/**
	 * Returns minOccurs, not a nesting depth.
	 */
	public int getLevel(){
		return this.minOccurs;
	}

	public int getMaxUse(){
		return 1;
	}

	public List getChildren() {
		return this.children;
	}
	public String toString() {
		return describe(0);
	}

	/**
	 * Writes one header line ending in CRLF, then appends each child's description at indent + 1.
	 */
	public String describe(int indent) {
		String ind = EdiSegmentUtil.indent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Message").append("::");
		sb.append(" ").append("ID").append("=").append(messageType);
		sb.append(" ").append("Description").append("=").append(this.messageDescription);
		sb.append(" ").append("Min").append("=").append(minOccurs);
		sb.append("\r\n");

		for(Iterator iter = this.children.iterator(); iter.hasNext();){
			DictionaryItem2 pan = (DictionaryItem2)iter.next();
			sb.append(pan.describe(indent+1));
		}

		return sb.toString();
	}
}
