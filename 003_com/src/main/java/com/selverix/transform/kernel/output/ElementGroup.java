/*
 * Builds a tree of output sections from a DOM node: each child node becomes either a Segment or a
 * nested ElementGroup, recursively. toString concatenates the children's text in document order.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class ElementGroup implements ElementSource, Section {

	private Hl7OutputFormat context;
	private String groupName;
	private List children;
	
	protected ElementGroup(){}
	
	public ElementGroup(Hl7OutputFormat context, Node group) throws Hl7OutputException{

		this.context = context;
		groupName = group.getNodeName();
		children = new ArrayList();
		List childNodes = EdiSegmentUtil.getChildNodes(group);
		Iterator iter = childNodes.iterator();
		while(iter.hasNext()){
			Node child = (Node)iter.next();
			String name = child.getNodeName();
			// Children whose node name has exactly three characters are built as segments. Every
			// other child is built as another group, so recursion follows the DOM depth.
			if(name.length() == 3){ // Segment
				children.add(new Segment(context, child));
			} else { // Element Group
				children.add(new ElementGroup(context, child));
			}
		}
		
	}
	
	/**
	 * Output is each child's toString in the order added, with no separator between them.
	 */
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		Iterator iter = children.iterator();
		while(iter.hasNext()){
			Section section = (Section)iter.next();
			sb.append(section.toString());
		}
	
		return sb.toString();
		
	}
	
	/**
	 * Returns the group's own list rather than a copy, so changes to it alter later toString
	 * output.
	 */
	public List getElements() {
		return children;
	}

	
	public String describe(){
		return groupName;
	}

}
