/*
 * Holds one HL7 component parsed from a DOM element whose name ends in a dot and a position
 * number, with either subcomponents or plain text. HL7Field creates these and joins them. toString
 * renders the component with the header's subcomponent separator and encoding.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

@SuppressWarnings("rawtypes")
public class HL7Component {
	private Hl7Header header;
	
	private String name;
	
	private String parentName;
	
	private int position;
	
	private String text;
	
	private List subcomponents;
	
	public HL7Component(Hl7Header header, Node component)
	throws HL7OutputException
	{
		this.header = header;
		subcomponents = new ArrayList();
		List children = HL7Toolkit.getChildren(component);
		Iterator iter = children.iterator();
		
		while (iter.hasNext()) {
			Node child = (Node)iter.next();
			// Subcomponents are built before the name is checked, so a subcomponent error surfaces
			// before an invalid component name.
			subcomponents.add(new Hl7Subcomponent(header, child));
		}
		
		name = component.getNodeName();
		try {
			// A name such as ABC.2 gives position 2 and parent name ABC. A name with no dot or
			// with a non-numeric tail fails to parse and raises INVALID_COMPONENT, which is fatal
			// because the level is null.
			int index = name.lastIndexOf('.');
			String number = name.substring(index + 1);
			position = Integer.parseInt(number);
			parentName = name.substring(0, index);
		}
		catch (Exception x) {
			throw new HL7OutputException(null, HL7OutputException.INVALID_COMPONENT, new String[] {name});
		}
		text = HL7Toolkit.getText(component);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		if (hasSubcomponents()) {
			Iterator iter = subcomponents.iterator();
			// Subcomponents are placed by index, with one separator for each step from the
			// previous index. With separator &, indexes 1 and 3 render as a&&c; an index that is
			// not larger than the previous one adds no separator.
			int seq = 1;
			char separator = header.getSubcomponentSeparator();
			
			while (iter.hasNext()) {
				Hl7Subcomponent subcomponent = (Hl7Subcomponent)iter.next();
				
				int oldSeq = seq;
				seq = subcomponent.getIndex();
				for (int pos = oldSeq; pos < seq; pos++) {
					sb.append(separator);
				}

				sb.append(subcomponent.toString());
			}
			
			// The joined text is passed to HL7Toolkit.trimSeparators with the same separator.
			HL7Toolkit.trimSeparators(sb, separator);
		}
		else {
			if (text == null) {
				return "";
			}

			// Empty text is written as two double quotes, the HL7 v2 mark for an explicit null.
			// Missing text gives nothing, and any other text goes through the header's encoding.
			if (text.equals("")) {
				sb.append("\"\"");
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
	
	public String getParentName() {
		return parentName;
	}
	
	public int getPosition() {
		return position;
	}
	
	public String getText() {
		return text;
	}

	public boolean hasSubcomponents() {
		return subcomponents.size() > 0;
	}

	public List getSubcomponents() {
		return subcomponents;
	}

	/**
	 * Returns the first subcomponent with the given index, or null if none has it.
	 */
	public Hl7Subcomponent getSubcomponent(int seq) {
		Iterator iter = subcomponents.iterator();
		while (iter.hasNext()) {
			Hl7Subcomponent subcomponent = (Hl7Subcomponent)iter.next();
			if (subcomponent.getIndex() == seq) {
				return subcomponent;
			}
		}
		
		return null;
	}
}
