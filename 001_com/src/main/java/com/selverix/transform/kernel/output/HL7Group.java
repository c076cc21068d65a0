/*
 * Models an HL7 group built recursively from a DOM element, whose children become segments or
 * nested groups that all share one header. It renders by concatenating the children's text in
 * document order.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

@SuppressWarnings("rawtypes")
public class HL7Group
implements Hl7Container, Hl7Element {
	private Hl7Header header;
	
	private String name;
	
	private List children;
	
	/**
	 * For subclasses such as HL7Batch that build their own structure; header, name and children
	 * stay null here.
	 */
	protected HL7Group() {
		
	}
	
	public HL7Group(Hl7Header header, Node group)
	throws HL7OutputException
	{
		this.header = header;
		name = group.getNodeName();
	
		children = new ArrayList();

		List childNodes = HL7Toolkit.getChildren(group);
		Iterator iter = childNodes.iterator();
		
		while (iter.hasNext()) {
			Node child = (Node)iter.next();
			String childName = child.getNodeName();
			
			// three-letter names are segments, longer ones nested groups
			if (childName.length() == 3) {
				children.add(new Hl7Segment(header, child));
			}
			else {
				children.add(new HL7Group(header, child));
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Hl7Element pan = (Hl7Element)iter.next();
			sb.append(pan.toString());
		}

		return sb.toString();
	}
	
	@Override
	public List getSegments() {
		return children;
	}

	@Override
	public String getName() {
		return name;
	}

}
