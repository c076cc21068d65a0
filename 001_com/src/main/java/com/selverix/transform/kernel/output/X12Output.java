/*
 * Writes the X12 ISA header with fixed-width elements and supplies the X12 delimiter defaults and
 * the ST, SE, GS and GE tags. writeHeader first takes the component delimiter from the 16th child
 * when it has text, so appendTerminator and later escaping see the new value. It then writes up to
 * 16 children, each padded with spaces or cut to its width in ELEMENT_WIDTHS, and fills any
 * missing ones with blanks. Example: "SENDER" in a 15-wide slot gets nine trailing spaces. Every
 * child node counts, including whitespace text nodes.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class X12Output extends EdiOutput 
{
	private static final int ELEMENT_COUNT = 16;
	private static final int[] ELEMENT_WIDTHS = new int[] {2,10,2,10,2,15,2,15,6,4,
		1,5,9,1,1,1};
	
	public X12Output(Configure conf) 
    {
		super(conf);
		super.segmentTerminator = "~";
		elementDelimiter = "*";
		componentDelimiter = ":";
		escapeChar = '\\';
	}
	
	@Override
	public String getServiceTag() {
		return "ISA";
	}
	
	@Override
	public StringBuffer writeHeader(Node header, StringBuffer buffer) 
		throws EdiOutputException
	{
		NodeList elements = header.getChildNodes();
		
		int num = elements.getLength();
		if (num >= ELEMENT_COUNT) {
			// The 16th element carries the component delimiter
			Node nd = elements.item(15).getFirstChild();
			if (nd != null) {
				String text = nd.getNodeValue();
				if (text != null && text.length() > 0) {
					// Override the default delimiter
					componentDelimiter = new String(text);
				}
			}
		}
		
		buffer.append(header.getNodeName());
		
		int i = 0;
		// At most 16 children are written, since ELEMENT_WIDTHS has 16 entries.
		for (; i < num && i < ELEMENT_COUNT; i++) {
			String text;
			Node nd = elements.item(i).getFirstChild();
			if (nd == null) {
				text = "";
			} else {
				text = nd.getNodeValue();
				if (text == null) {
					text = "";
				}
			}
			while (text.length() < ELEMENT_WIDTHS[i]) {
				text += " ";
			}
			if (text.length() > ELEMENT_WIDTHS[i]) {
				text = text.substring(0, ELEMENT_WIDTHS[i]);
			}
			buffer.append(elementDelimiter).append(text);
		}
		
		while (i < ELEMENT_COUNT) {
			String text = "";
			while (text.length() < ELEMENT_WIDTHS[i]) {
				text += " ";
			}
			if (text.length() > ELEMENT_WIDTHS[i]) {
				text = text.substring(0, ELEMENT_WIDTHS[i]);
			}
			buffer.append(elementDelimiter).append(text);
			i ++;
		}
		return appendTerminator(buffer);
	}
	
	@Override
	protected byte getDocType() {
		return 6;
	}
	
	@Override
	protected String getMessageStartTag() {
		return "ST";
	}
	@Override
	protected String getMessageEndTag() {
		return "SE";
	}
	@Override
	protected String getGroupStartTag() {
		return "GS";
	}
	
	@Override
	protected String getGroupEndTag() {
		return "GE";
	}

}
