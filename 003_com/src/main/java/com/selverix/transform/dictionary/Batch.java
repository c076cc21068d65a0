/*
 * Builds a dictionary batch from the namespaced "Segment" and "Group" children of an XML element,
 * kept in document order, then places every dictionary message, made optional, under a group
 * nested in the first top-level group. Parsing and formatting both walk the children in that order
 * and fold their integer result codes into one. describe renders the tree as indented text.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.util.IntParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Batch implements DictionaryItem2 {
	private String label;
	/**
	 * Holds only SegmentReference and DictionaryGroup objects, as added by the constructor; the
	 * other methods cast each entry to DictionaryItem2.
	 */
	private List children = new ArrayList();
	
	public Batch(Hl7Dictionary dic, Element batch) {
		Iterator iter = batch.getChildren().iterator();
		while (iter.hasNext()) {
			Element child = (Element) iter.next();
			// Children from other namespaces, and element names other than the two below, are
			// skipped without error.
			if (!child.getNamespace().equals(Hl7Dictionary.NAMESPACE)) {
				continue;
			}
			String name = child.getName();
			if (name.equals("Segment")) {
				children.add(new SegmentReference(dic, child));
			} else if (name.equals("Group")) {
				children.add(new DictionaryGroup(dic, child));
			}
		}
		
		// the first group nested in the first group takes all messages of the
		// dictionary, each of them made optional
		iter = children.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (!(child instanceof DictionaryGroup)) {
				continue;
			}
			DictionaryGroup groupLoop = (DictionaryGroup) child;
			// The outer iterator variable is replaced here, so once this group's children are
			// exhausted the outer loop ends too and later top-level groups are never looked at.
			iter = groupLoop.getChildren().iterator();
			while (iter.hasNext()) {
				child = iter.next();
				if (!(child instanceof DictionaryGroup)) {
					continue;
				}
				DictionaryGroup mshLoop = (DictionaryGroup) child;
				List messages = dic.getMessages();
				iter = messages.iterator();
				while (iter.hasNext()) {
					EdiMessage message = (EdiMessage) iter.next();
					message.setMinOccurs(0);
				}
				// The message list fetched from the dictionary becomes the nested group's children
				// directly.
				mshLoop.setChildren(messages);
				return;
			}		
		}
	}

	public Element toElement() throws Hl7DictionaryException {
		return null;
	}
	
	public void appendTo(Element dicRoot) throws Hl7DictionaryException {
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			DictionaryItem2 item = (DictionaryItem2) iter.next();
			dicRoot.addContent(item.toElement());
		}
	}
	
	public int parse(TreeBuilder locator) {
		// Stays 1 unless a child returns 2 or 3, which also stops the walk, or the summed codes
		// are 0. Example: children returning 0, 1, 0 sum to 1 and the result stays 1; an empty
		// child list sums to 0 and yields 0.
		int ret = 1;
		Iterator iter = children.iterator();
		int notApplied = 0;
		while (iter.hasNext()) {
			DictionaryItem2 item = (DictionaryItem2) iter.next();
			int ret1 = item.parse(locator);
			notApplied += ret1;
			if ((ret1 == 3) || 
				(ret1 == 2))
			{
				ret = ret1;
				break;
			}
		}
		if (notApplied == 0) {
			ret = notApplied;
		}
		return ret;
	}
	
	
	public int format(SegmentCursor locator) {
		// Folds the format codes exactly as parse folds the parse codes.
		int ret = 1;
		Iterator iter = children.iterator();
		int notApplied = 0;
		while (iter.hasNext()) {
			DictionaryItem2 item = (DictionaryItem2) iter.next();
			int ret1 = item.format(locator);
			notApplied += ret1;
			if ((ret1 == 3) || 
				(ret1 == 2))
			{
				ret = ret1;
				break;
			}
		}
		if (notApplied == 0) {
			ret = notApplied;
		}
		return ret;
	}
	
	
	
	public String getName() { return label;	}
	public int getLevel() {	return 1; }
	public int getMaxUse() {  return 1;  }
	public List getChildren() { return children; }
	public String toString() { return describe(0); }
	
	public String describe(int indent) {
		String ind = IntParser.indent(indent);
		StringBuffer sb = new StringBuffer();
		// The header line ends with CRLF, and each child adds its own lines one indent level
		// deeper.
		sb.append(ind).append("Batch").append("::");
		sb.append("\r\n");
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			DictionaryItem2 item = (DictionaryItem2) iter.next();
			sb.append(item.describe(indent+1));
		}
		return sb.toString();
	}
}
