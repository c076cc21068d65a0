/*
 * Splits one segment string into its ID and a list of fields, using the separators from the
 * header. init takes the text before the first field separator as the ID and chops the rest. Each
 * chopped piece comes back through stringChip, which wraps it as a repeating or plain field and
 * appends it to fields in order.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HL7InputSegment
	implements HL7StringChoppingCallback {

	/**
	 * Leaves header and fields unset, so a subclass using it must call init before stringChip,
	 * getFields or toString.
	 */
	protected HL7InputSegment() {
	}
	
	/**
	 * The constructor for HL7InputSegment.
	 * @param header the HL7InputHeader which this segment should refers to.
	 * @param segment the segment string; everything before the first field
	 * 		separator is taken as the segment ID.
	 * @throws HL7InputException
	 */
	public HL7InputSegment(HL7InputHeader header, String segment)
		throws HL7InputException {
		init(header, segment);
	}
		
	protected void init(HL7InputHeader header, String segment)
		throws HL7InputException {
		// header is stored first because stringChip reads its repetition separator while chopping.
		this.header = header;

		char fieldSeparator = header.getFieldSeparator();
		int i = segment.indexOf(fieldSeparator);
		// With '|' as separator, "PID|1|A" gives ID "PID" and remainder "1|A", while a bare "PID"
		// gives ID "PID" and an empty remainder.
		if (i == -1) {
			segmentID = segment;
			this.segment = "";
		} else {
			segmentID = segment.substring(0, i);
			this.segment = segment.substring(i + 1);
		}

		// Created before chopping because stringChip appends to it, and calling init again starts
		// from an empty list.
		fields = new ArrayList();
		HL7Toolkit.chopString(this.segment, fieldSeparator, this);
	}

	public void stringChip(String field) {
		HL7InputPanField pan;
		if (field != null &&
			field.indexOf(header.getRepetitionSeparator()) != -1) {
			pan = new HL7InputFieldRepetition(header, field);
		} else {
			pan = new HL7InputField(header, field);
		}
		fields.add(pan);
	}

	public String getSegmentID() {
		return segmentID;
	}

	public List getFields() {
		return fields;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("SegmentID: ").append(segmentID).append("\r\n");
		sb.append(ind).append("Segment: ").append(segment);
		Iterator iter = fields.iterator();
		while (iter.hasNext()) {
			HL7InputPanField pan = (HL7InputPanField) iter.next();
			sb.append("\n").append(pan.toString(indent + 1));
		}
		return sb.toString();
	}

	private HL7InputHeader header;
	protected String segment;
	protected String segmentID;
	protected List fields;
}
