/*
 * Builds an HL7 batch file from a DOM element. An optional leading FHS child becomes the header,
 * each following child up to FTS becomes an HL7Batch, and FTS becomes the trailer. toString
 * concatenates them in that order.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

@SuppressWarnings("rawtypes")
public class HL7File implements Hl7Container {
	private Hl7Header header;
	
	private List batches;
	
	private Hl7Segment trailer;
	
	private List children;
	
	public HL7File(Node batchFile)
	throws HL7OutputException
	{
		List list = HL7Toolkit.getChildren(batchFile);
		Iterator iter = list.iterator();
		
		// A first child other than FHS is read again as a batch; an FHS that Hl7Header rejects
		// leaves header null.
		if (iter.hasNext()) {
			Node segment = (Node)iter.next();
			String name = segment.getNodeName();
			if (name.equals("FHS")) {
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

		batches = new ArrayList();
		
		while (iter.hasNext()) {
			Node segment = (Node)iter.next();
			String name = segment.getNodeName();
			if (name.equals("FTS")) {
				// Any children after FTS are ignored; without a header, the trailer uses a default
				// Hl7Header.
				trailer = new Hl7Segment(header == null ? new Hl7Header() : header, segment);
				break;
			}
			
			batches.add(new HL7Batch(segment));
		}
	}
	
	public Hl7Header getHeader() {
		return header;
	}
	
	public List getBatches() {
		return batches;
	}
	
	public Hl7Segment getTrailer() {
		return trailer;
	}
	
	@Override
	public List getSegments() {
		// Built once on the first call and cached, so later changes to the batches list do not
		// reach it.
		if (children == null) {
			children = new ArrayList();
			
			if (header != null) {
				children.add(header);
			}
			
			Iterator iter = batches.iterator();
			
			while (iter.hasNext()) {
				HL7Batch batch = (HL7Batch)iter.next();
				children.add(batch);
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
			Hl7Element pan = (Hl7Element)iter.next();
			sb.append(pan.toString());
		}

		return sb.toString();
	}
}
