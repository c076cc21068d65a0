/*
 * Holds one HL7 field parsed from a DOM element named as a segment, a dot and a position, with
 * either components or plain text. toString renders it through the header's component separator
 * and encoding. The first two fields of MSH, FHS and BHS are left unencoded.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

@SuppressWarnings("rawtypes")
public class HL7Field {
	private Hl7Header header;
	
	private String name;
	
	private String segmentName;
	
	private int position;
	
	private String text;
	
	private List components;
	
	public HL7Field(Hl7Header header, Node field)
	throws HL7OutputException
	{
		this.header = header;
		components = new ArrayList();
		List children = HL7Toolkit.getChildren(field);
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Node child = (Node)iter.next();
			components.add(new HL7Component(header, child));
		}
		
		name = field.getNodeName();
		try {
			// PID.5 gives segment PID and position 5. A name with no dot fails on substring and a
			// non-numeric tail fails on parsing; both raise INVALID_FIELD at FATAL_ERROR level.
			int index = name.lastIndexOf('.');
			String number = name.substring(index + 1);
			segmentName = name.substring(0, index);
			position = Integer.parseInt(number);
		}
		catch (Exception x) {
			throw new HL7OutputException(null, HL7OutputException.INVALID_FIELD, new String[] {name});
		}
		text = HL7Toolkit.getText(field);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		if (hasComponents()) {
			Iterator iter = components.iterator();
			// Components are placed by position, with one separator per step from the previous
			// position. With separator ^, components at positions 2 and 4 render as ^b^^d.
			int seq = 1;
			char separator = header.getComponentSeparator();
			
			while (iter.hasNext()) {
				HL7Component component = (HL7Component)iter.next();
				
				int oldSeq = seq;
				seq = component.getPosition();
				for (int pos = oldSeq; pos < seq; pos++) {
					sb.append(separator);
				}

				sb.append(component.toString());
			}
			
			// The joined text is passed to HL7Toolkit.trimSeparators with the component separator.
			HL7Toolkit.trimSeparators(sb, separator);
		}
		else {
			if (text == null) {
				return "";
			}

			// Empty text becomes two double quotes, HL7's explicit null. In HL7 v2, fields 1 and 2
			// of MSH, FHS and BHS hold the field separator and the encoding characters themselves,
			// so they are written raw rather than escaped.
			if (text.equals("")) {
				sb.append("\"\"");
			}
			else if ( (segmentName.equals("MSH") ||
				       segmentName.equals("FHS") ||
				       segmentName.equals("BHS")) &&
				      (position == 1 ||
				       position == 2) ) {
				sb.append(text);
			}
			else {
				sb.append(header.encode(text));
			}
		}
		
		return sb.toString();
	}
	
	public String getName() {
		return name;
	}
	
	public String getSegmentName() {
		return segmentName;
	}
	
	public int getPosition() {
		return position;
	}
	
	public String getText() {
		return text;
	}

	public boolean hasComponents() {
		return components.size() > 0;
	}

	public List getComponents() {
		return components;
	}

	/**
	 * Returns the first component at the given position, or null if none is there.
	 */
	public HL7Component getComponent(int seq) {
		Iterator iter = components.iterator();
		while (iter.hasNext()) {
			HL7Component component = (HL7Component)iter.next();
			if (component.getPosition() == seq) {
				return component;
			}
		}
		
		return null;
	}
}
