/*
 * Models one HL7 component parsed from a DOM node named "<datatype>.<number>". Child nodes become
 * subcomponents, and the node text is kept as the value. toString writes either the subcomponents
 * joined by the header's subcomponent separator or the escaped value.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class HL7OutputComponent {

	private HL7OutputHeaderSegment header;
	private String name;
	private String dataTypeID;
	private int seq;
	private String value;
	private List subcomponents;
	
	public HL7OutputComponent(HL7OutputHeaderSegment header, Node component) throws HL7OutputException {
		this.header = header;
		subcomponents = new ArrayList();
		
		// Create the component's subcomponents
		List children = HL7Toolkit.getChildren(component);
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Node c = (Node) iter.next();
			subcomponents.add(new HL7OutputSubcomponent(header, c));
		}
		
		// Get the name of the component.  We will use it to determine
		// the datatype ID and the sequence within the datatype.
		name = component.getNodeName();
		// For "XPN.10" the index is 3, seq is 10 and dataTypeID is "XPN". A name with no dot gives
		// index -1; substring(0, -1) then throws even if the name is numeric, so every bad name
		// ends in INVALID_COMPONENT.
		try {
			int index = name.lastIndexOf('.');
			String number = name.substring(index + 1);
			seq = Integer.parseInt(number);
			dataTypeID = name.substring(0, index);
		}
		catch (Exception ex) {
			throw new HL7OutputException(null,HL7OutputException.INVALID_COMPONENT,new String[] {name});
		}
		value = HL7Toolkit.getText(component);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (hasSubcomponents()) {
			Iterator iter = subcomponents.iterator();
			// Separators are added for each gap in seq: subcomponents at 1 and 3 give "a", two
			// separators, then "c". Order must be ascending; a lower seq adds no separator.
			int seq = 1;
			char s = header.getSubcomponentSeparator();
			while (iter.hasNext()) {
				HL7OutputSubcomponent subcomponent = (HL7OutputSubcomponent)iter.next();
				int oldSeq = seq;
				seq = subcomponent.getSeq();
				for (int n=oldSeq; n<seq; n++) {
					sb.append(s);
				}
				sb.append(subcomponent.toString());
			}

			HL7Toolkit.trimSeparators(sb,s);
		}
		else {
			// A null value gives an empty string, while an empty value is written as two double
			// quotes.
			if (value == null) return "";
			if (value.equals("")) sb.append("\"\"");
			else sb.append(header.escape(value));
		}
		return sb.toString();
	}
				
	public String getName() {
		return name;
	}
			
	public String getDataTypeID() {
		return dataTypeID;
	}
	
	public int getSeq() {
		return seq;
	}

	public String getValue() {
		return value;
	}
	
	public boolean hasSubcomponents() {
		return (subcomponents.size() > 0);
	}

	public List getSubcomponents() {
		return subcomponents;
	}
	

	/**
	 * Linear search; returns the first subcomponent with this seq, or null if none matches.
	 */
	public HL7OutputSubcomponent getSubcomponent(int seq) {
		Iterator iter = subcomponents.iterator();
		while (iter.hasNext()) {
			HL7OutputSubcomponent subcomponent = (HL7OutputSubcomponent)iter.next();
			if (subcomponent.getSeq() == seq) {
				return subcomponent;
			}
		}
		return null;
	}
	
}
