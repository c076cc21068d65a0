/*
 * Parses an HL7 batch file node one level above HL7OutputBatch: an optional leading FHS header,
 * then one HL7OutputBatch per child until an FTS trailer. getPanSegments orders header, batches
 * and trailer, and toString concatenates them.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class HL7OutputBatchFile implements HL7OutputPanGroup {

	private HL7OutputHeaderSegment fhs;
	private List batches;
	private HL7OutputSegment fts;
	
	private List panSegments;
	
	public HL7OutputBatchFile(Node batchFile) throws HL7OutputException {
		
		// Now we'll process the segments and batches
		List list = HL7Toolkit.getChildren(batchFile);
		Iterator iter = list.iterator();
		// Only the first child can be the FHS; otherwise the iterator restarts so that child is
		// read as a batch. A failing FHS is dropped and leaves fhs null.
		if (iter.hasNext()) {
			Node segment = (Node) iter.next();
			String name = segment.getNodeName();
			if (name.equals("FHS")) {
				try {
					fhs = new HL7OutputHeaderSegment(segment);
				}
				catch (HL7OutputException ex) {}
			}
			else
				iter = list.iterator();
		}
		
		batches = new ArrayList();
		while (iter.hasNext()) {
			Node segment = (Node) iter.next();
			String name = segment.getNodeName();
			// Reading stops at the first FTS; every other node before it must parse as a batch, or
			// its HL7OutputException propagates.
			if (name.equals("FTS")) {
				// Without an FHS, the trailer gets a new default header.
				fts = new HL7OutputSegment((fhs == null ? (new HL7OutputHeaderSegment()) : fhs),segment);
				break;
			}
			else
				batches.add(new HL7OutputBatch(segment));
		}
	}
	
	public HL7OutputHeaderSegment getHeader() {
		return fhs;
	}
	
	public List getBatches() {
		return batches;
	}
	
	public HL7OutputSegment getTailer() {
		return fts;
	}
	
	public List getPanSegments() {
		// Built once and cached; entries are later cast to HL7OutputPanSegment in toString.
		if (panSegments == null) {
			panSegments = new ArrayList();
			if (fhs != null)
				panSegments.add(fhs);
			Iterator iter = batches.iterator();
			while (iter.hasNext()) {
				HL7OutputBatch batch = (HL7OutputBatch)iter.next();
				panSegments.add(batch);
			}
			if (fts != null)
				panSegments.add(fts);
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
