/*
 * Writes the EDIFACT UNA service string with default terminator, element, component and escape
 * characters. writeHeader reads up to six child nodes of the header in order: component delimiter,
 * element delimiter, decimal mark, escape char, repetition separator and terminator. A missing or
 * empty child makes its read fail silently, so the current value is kept. The values read are
 * stored on the handler, so later escaping and terminators use them. Every child node counts,
 * including whitespace text nodes. The repetition separator is only written, not kept, and the
 * terminator reaches the output through appendTerminator.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EdifactServiceStringOutput extends EdiOutput 
{
	public EdifactServiceStringOutput(Configure conf) 
    {
		// UNA
		super(conf);
		// UNA:+.? '
		segmentTerminator = "'";
		elementDelimiter = "+";
		componentDelimiter = ":";
		escapeChar = '?';		
	}
	
	@Override
	public String getServiceTag() {
		return "UNA";
	}
	
	@Override
	public StringBuffer writeHeader(Node header, StringBuffer buffer) 
		throws EdiOutputException
	{
		char repetitionSep = ' ';
		NodeList elementList = header.getChildNodes();
		// Overwrite the standard fixed-value for the delimiter
		try {
			componentDelimiter = elementList.item(0).getFirstChild().getNodeValue();
		} catch (Exception e) {}
		
		try {
			elementDelimiter = elementList.item(1).getFirstChild().getNodeValue();
		} catch (Exception e) {}
		
		try {
			decimalMark = elementList.item(2).getFirstChild().getNodeValue().charAt(0);
		} catch (Exception e) {}

		try {
			escapeChar = elementList.item(3).getFirstChild().getNodeValue().charAt(0);
		} catch (Exception e) {}

		try {
			repetitionSep = elementList.item(4).getFirstChild().getNodeValue().charAt(0);
		} catch (Exception e) {}

		try {
			segmentTerminator = elementList.item(5).getFirstChild().getNodeValue();
		} catch (Exception e) {}
		
		buffer.append(header.getNodeName())
			.append(componentDelimiter)
			.append(elementDelimiter)
			.append(decimalMark)
			.append(escapeChar)
			.append(repetitionSep);
		
		return appendTerminator(buffer);
	}

	@Override
	protected byte getDocType() {
		return 7;
	}

	@Override
	protected String getMessageStartTag() {
		return "UNH";
	}
	@Override
	protected String getMessageEndTag() {
		return "UNT";
	}
	@Override
	protected String getGroupStartTag() {
		return "UNG";
	}
	@Override
	protected String getGroupEndTag() {
		return "UNE";
	}

}
