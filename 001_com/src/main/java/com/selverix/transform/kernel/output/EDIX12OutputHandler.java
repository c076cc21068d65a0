package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>to write output to X12.</p>
 * 
 */
public class EDIX12OutputHandler extends EDIOutputHandler {

	/** number of fields of ISA segment */
	private static final int FIELDS = 16;
	/** field length constants indexed by field position */
	private static final int[] FIELD_LENGTH =
		{2, 10, 2, 10, 2, 15, 2, 15, 6, 4, 1, 5, 9, 1, 1, 1};

	/** 
	 * constructor with a <code>Configure</code> object
	 */
	public EDIX12OutputHandler(Configure conf) {
		super(conf);
		segmentSeparator = "~";
		elementSeparator = "*";
		componentSeparator = ":";
		// Defaults that a formatter or the ISA header can override.
		escapeMark = '\\';
	}

	/** abstract implementation of the superclass. */
	public String getHeaderName() {
		return "ISA";
	}

	/** abstract implementation of the superclass. */
	public StringBuffer writeHeader(Node header, StringBuffer buffer) throws EDIOutputException {
		NodeList children = header.getChildNodes();
		Node child;
		String value;
		int length = children.getLength();
		// When the 16th ISA child has text, it becomes the component separator; it is also written
		// as that field.
		if (length >= FIELDS && (child=children.item(FIELDS-1).getFirstChild())!=null
			&& (value=child.getNodeValue())!=null && value.length()>0) {
			componentSeparator = new String(value);
		}
		buffer.append(header.getNodeName());
		// At most 16 children are written, since FIELD_LENGTH has 16 entries. Each value is
		// space-padded or cut to its fixed width: "ABC" in a 10-wide field gets 7 spaces.
		for (int i=0; i<length && i<FIELDS; i++) {
			child = children.item(i).getFirstChild();
			value = "";
			if (child != null && (value = child.getNodeValue()) == null) {
				value = "";
			}
			while (value.length() < FIELD_LENGTH[i]) {value += " ";}
			if (value.length() > FIELD_LENGTH[i]) {
				value = value.substring(0, FIELD_LENGTH[i]);
			}
			buffer.append(elementSeparator).append(value);
		}
		// Missing trailing fields are filled with spaces, so ISA always has 16 elements.
		for (int i=length; i<FIELDS; i++) {
			for (value=""; value.length() < FIELD_LENGTH[i];) {value += " ";}
			if (value.length() > FIELD_LENGTH[i]) {
				value = value.substring(0, FIELD_LENGTH[i]);
			}
			buffer.append(elementSeparator).append(value);
		}
		return appendSegmentSeparator(buffer);
	}

	/** abstract implementation of the superclass. */
	protected byte getFormatType() {
		return 6;
	}

	/** abstract implementation of the superclass. */
	protected String getTransactionSetHeaderName() {
		return "ST";
	}

	/** abstract implementation of the superclass. */
	protected String getTransactionSetTrailerName() {
		return "SE";
	}

	/** abstract implementation of the superclass. */
	protected String getGroupHeaderName() {
		return "GS";
	}

	/** abstract implementation of the superclass. */
	protected String getGroupTrailerName() {
		return "GE";
	}
}
