/*
 * Builds an HL7 batch from a DOM element. An optional leading BHS child becomes the header, each
 * following child up to BTS is a container whose children become messages, and BTS becomes the
 * trailer. It takes HL7Group's no-argument constructor and supplies its own name, segment list and
 * rendering.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

@SuppressWarnings("rawtypes")
public class HL7Batch extends HL7Group {
	private String name;
	
	private Hl7Header header;
	
	private List messages;
	
	private Hl7Segment trailer;
	
	private List children;
	
	public HL7Batch(Node batch)
	throws HL7OutputException
	{
		name = batch.getNodeName();

		List list = HL7Toolkit.getChildren(batch);
		Iterator iter = list.iterator();
		
		// If the first child is not BHS, the iterator restarts so that child is read as a message
		// container. If Hl7Header rejects a BHS, header stays null.
		if (iter.hasNext()) {
			Node segment = (Node)iter.next();
			String name = segment.getNodeName();
			if (name.equals("BHS")) {
				try {
					header = new Hl7Header(segment);
				}
				catch (HL7OutputException x) {
				}
			}
			else {
				iter = list.iterator();
			}
		}

		messages = new ArrayList();
		
		while (iter.hasNext()) {
			Node segment = (Node)iter.next();
			String name = segment.getNodeName();
			if (name.equals("BTS")) {
				// Without a header, the trailer is built against a default Hl7Header; any children
				// after BTS are ignored.
				trailer = new Hl7Segment(header == null ? new Hl7Header() : header, segment);
				break;
			}
			
			// Each non-trailer child is a container whose own children become messages. Each
			// message is one repetition of the batch dictionary's message group, so it goes by the
			// container's name (e.g. Message) rather than its type.
			List list2 = HL7Toolkit.getChildren(segment);
			Iterator iter2 = list2.iterator();
			
			while (iter2.hasNext()) {
				Node segment2 = (Node)iter2.next();
				messages.add(new Hl7Message(segment2) {
					@Override
					public String getName() {
						return name;
					}
				});
			}
		}
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public Hl7Header getHeader() {
		return header;
	}
	
	public List getMessages() {
		return messages;
	}
	
	public Hl7Segment getTrailer() {
		return trailer;
	}

	@Override
	public List getSegments() {
		// Built on the first call and cached, in the order header, messages, trailer; later
		// changes to the messages list do not reach it.
		if (children == null) {
			children = new ArrayList();		
		
			if (header != null) {
				children.add(header);
			}
			
			Iterator iter = messages.iterator();
			
			while (iter.hasNext()) {
				Hl7Message message = (Hl7Message)iter.next();
				children.add(message);
			}
			
			if (trailer != null) {
				children.add(trailer);
			}
		}
		
		return children;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		Iterator iter = getSegments().iterator();
		while (iter.hasNext()) {
			// The batch renders as the concatenation of each element's own text, in getSegments
			// order.
			Hl7Element pan = (Hl7Element)iter.next();
			sb.append(pan.toString());
		}

		return sb.toString();
	}
}
