package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>to write output to EDIFACT.</p>
 * 
 */
public class EDIFACTOutputHandler extends EDIOutputHandler {

	/** 
	 * constructor with a <code>Configure</code> object
	 */
	public EDIFACTOutputHandler(Configure conf) {
		super(conf);
		segmentSeparator = "'";
		elementSeparator = "+";
		componentSeparator = ":";
		escapeMark = '?';
	}

	/** abstract implementation of the superclass. */
	public String getHeaderName() {
		return "UNA";
	}

	/** abstract implementation of the superclass. */
	public StringBuffer writeHeader(Node header, StringBuffer buffer) throws EDIOutputException {
		// The reserved character is written as a space unless the header gives one.
		char reserved = ' ';
		NodeList children = header.getChildNodes();
		// The six UNA children are read in this order: component, element, decimal, escape,
		// reserved, segment. A child that is missing or empty keeps the value already set.
		try { componentSeparator = children.item(0).getFirstChild().getNodeValue(); }
		catch (Exception e) {}
		try { elementSeparator = children.item(1).getFirstChild().getNodeValue(); }
		catch (Exception e) {}
		try { decimalNotation = children.item(2).getFirstChild().getNodeValue().charAt(0); }
		catch (Exception e) {}
		try { escapeMark = children.item(3).getFirstChild().getNodeValue().charAt(0); }
		catch (Exception e) {}
		try { reserved = children.item(4).getFirstChild().getNodeValue().charAt(0); }
		catch (Exception e) {}
		try { segmentSeparator = children.item(5).getFirstChild().getNodeValue(); }
		catch (Exception e) {}
		// The UNA characters follow the name directly, with no element separator between them. The
		// segment separator is added afterwards by appendSegmentSeparator.
		buffer.append(header.getNodeName())
			.append(componentSeparator)
			.append(elementSeparator)
			.append(decimalNotation)
			.append(escapeMark)
			.append(reserved);
		return appendSegmentSeparator(buffer);
	}

	/** abstract implementation of the superclass. */
	protected byte getFormatType() {
		return 7;
	}

	/** abstract implementation of the superclass. */
	protected String getTransactionSetHeaderName() {
		return "UNH";
	}

	/** abstract implementation of the superclass. */
	protected String getTransactionSetTrailerName() {
		return "UNT";
	}

	/** abstract implementation of the superclass. */
	protected String getGroupHeaderName() {
		return "UNG";
	}

	/** abstract implementation of the superclass. */
	protected String getGroupTrailerName() {
		return "UNE";
	}
}
