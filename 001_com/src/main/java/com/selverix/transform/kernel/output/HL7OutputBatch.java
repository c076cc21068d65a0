/*
 * Builds an HL7 batch from a DOM node: an optional leading BHS header, then child nodes each
 * holding messages, ending at a BTS trailer. Each non-BTS child is treated as a container, and
 * each of its children becomes an HL7OutputMessage. getPanSegments assembles header, messages and
 * trailer in that order, and toString joins their string forms.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class HL7OutputBatch extends HL7OutputGroup {

	private String batchID;
	
	private HL7OutputHeaderSegment bhs;
	private List messages;
	private HL7OutputSegment bts;
	
	private List panSegments;
	
	public HL7OutputBatch(Node batch) throws HL7OutputException {
		
		batchID = batch.getNodeName();
		
		// Now we'll process the segments and messages
		List list = HL7Toolkit.getChildren(batch);
		Iterator iter = list.iterator();
		// Only the first child is tested for BHS; if it is anything else the iterator is reset, so
		// that child is read as a message container below. If building the BHS throws, the
		// exception is dropped and bhs stays null.
		if (iter.hasNext()) {
			Node segment = (Node) iter.next();
			String name = segment.getNodeName();
			if (name.equals("BHS")) {
				try {
					bhs = new HL7OutputHeaderSegment(segment);
				}
				catch (HL7OutputException ex) {}
			}
			else
				iter = list.iterator();
		}
		
		messages = new ArrayList();
		// The loop ends at the first BTS, so any nodes after it are not read.
		while (iter.hasNext()) {
			Node segment = (Node) iter.next();
			String name = segment.getNodeName();
			if (name.equals("BTS")) {
				// The trailer is built against the batch header, or against a new default header
				// when no BHS was read.
				bts = new HL7OutputSegment((bhs == null ? (new HL7OutputHeaderSegment()) : bhs),segment);
				break;
			}
			else {
				List list1 = HL7Toolkit.getChildren(segment);
				Iterator iter1 = list1.iterator();
				while (iter1.hasNext()) {
					Node segment1 = (Node) iter1.next();
					messages.add(new HL7OutputMessage(segment1));
				}
			}
		}
	}
	
	public String getID() {
		return batchID;
	}
	
	public HL7OutputHeaderSegment getHeader() {
		return bhs;
	}

	public List getMessages() {
		return messages;
	}
	
	public HL7OutputSegment getTailer() {
		return bts;
	}
	
	public List getPanSegments() {
		// The list is built on the first call and cached, so later changes to messages do not show
		// up in it; toString casts each entry to HL7OutputPanSegment.
		if (panSegments == null) {
			panSegments = new ArrayList();
			if (bhs != null)
				panSegments.add(bhs);
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				HL7OutputMessage message = (HL7OutputMessage)iter.next();
				panSegments.add(message);
			}
			if (bts != null)
				panSegments.add(bts);
		}
		return panSegments;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator iter = getPanSegments().iterator();
		while (iter.hasNext()) {
			HL7OutputPanSegment pan = (HL7OutputPanSegment)iter.next();
			sb.append(pan.toString());
		}
		return sb.toString();
	}
}
