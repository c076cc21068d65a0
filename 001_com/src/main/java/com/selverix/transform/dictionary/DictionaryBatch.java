package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * The top-level batch structure, built from the segments and groups directly under the batch
 * MessageStructure element. Min and Max are fixed at 1.
 */
public class DictionaryBatch implements StructureNode{

	/** name of a batch */
	private String batchName;

	/** list of STructureNode */
	private List children = new ArrayList();
	
	public DictionaryBatch(HL7Dictionary dic, Element batch) {
		
		// Only direct children in the default namespace named Segment or Group are kept, in
		// document order. Other children are ignored.
		for(Iterator iter = batch.getChildren().iterator(); iter.hasNext(); ) {
			Element node = (Element) iter.next();
			if(node.getNamespace().equals(HL7Dictionary.defaultNamespace)) {
				String name = node.getName();
				//get segment reference for each child in the batch
				if(name.equals(HL7Dictionary.SegmentElement)) {
					children.add(new SegmentRef(dic, node));
					
				//get group definition for each group in the batch
				} else if(name.equals(HL7Dictionary.GroupElement)) {
					children.add(new GroupDefinition(dic, node));
				}
			}
		}
		
		GroupDefinition groupLoop = null;
		
		//search group to find the the loop, and assign messages to the loop cycle
		for(Iterator iter = children.iterator(); iter.hasNext(); ) {
			Object node = iter.next();
			
			if(node instanceof GroupDefinition) {
				groupLoop = (GroupDefinition) node;
				
				//search the loop level
				for(Iterator iter1 = groupLoop.getChildren().iterator(); iter1.hasNext(); ) {
					node = iter1.next();
					//find the first group, this should be the group for each message
					if(node instanceof GroupDefinition) {
						GroupDefinition mshLoop = (GroupDefinition) node;
						
						//assign all messages to this group
						List messages = dic.getMessages();
						for(Iterator iter2 = messages.iterator(); iter2.hasNext(); ) {
							MessageDefinition message = (MessageDefinition) iter2.next();

							message.setMin(0);
						}
						
						mshLoop.setChildren(messages);
						mshLoop.clearEach = true;

						break;
					}
				}
				// This break ends the search even when the first group had no nested group, so no
				// later group is tried.
				break;
			}
		}
	}

	/**
	 * This returns null; HL7Dictionary.toElement calls appendTo to add the batch children directly
	 * to the root.
	 */
	@Override
	public Element toElement() throws DictionaryException {
		// the batch adds its children through appendTo instead
		return null;
	}
	
	
	public void appendTo(Element dicRoot) throws DictionaryException {
		for(Iterator iter = children.iterator(); iter.hasNext(); ) {
			StructureNode node = (StructureNode) iter.next();
			dicRoot.addContent(node.toElement());
		}
	}


	/**
	 * overrides in StructureNode
	 */
	@Override
	public int match(ParseCursor locator) {
		// The result stays 1 unless a child returns 2 or 3, which also stops the remaining
		// children. The result is 0 when the summed child results are 0. Example: children giving
		// 0, 0 give 0; children giving 0, 1 give 1; children giving 0, 0, 2 give 2. No children
		// gives 0.
		int result = 1;
		int notApplied = 0;

		for(Iterator iter = children.iterator(); iter.hasNext(); ) {
			StructureNode node = (StructureNode) iter.next();
			int step = node.match(locator);
			
			notApplied += step;

			// results 3 and 2 stop the match
			if(step == 3 || step == 2) {
				result = step;
				break;
			}
		}
		
		if(notApplied == 0) {
			result = notApplied;
		}
		
		return result;
	}

	/**
	 * check if the Output matches the batch structure of its MSH segments.
	 * @param locator
	 * @return 0 if no child applied, 1 if matched, otherwise the stopping child's result (2 or 3)
	 */
	@Override
	public int matchOutput(Hl7Cursor locator) {
		// Same rule as match: 2 or 3 stops, and a zero sum gives 0.
		int result = 1;
		int notApplied = 0;
		
		Iterator iter = children.iterator();		
		while(iter.hasNext()){
			StructureNode node = (StructureNode) iter.next();
			int step = node.matchOutput(locator);
			notApplied += step;
			
			if(step == 3 || step == 2) {
				result = step;
				break;
			}
		}
		
		if(notApplied == 0) {
			result = notApplied;
		}
		
		return result;
	}
	/**
	 * the batch name. It is always null
	 */
	@Override
	public String getId() {
		// batchName is never assigned, so this is always null.
		return batchName;
	}

	/**
	 * the min attribute of a document. It is always 1
	 */
	@Override
	public int getMin() {
		return 1;
	}

	/**
	 * the max attribute of a document. It is always 1
	 */
	@Override
	public int getMax() {
		return 1;
	}

	/**
	 * the children list, a list of SegmentRef and GroupDefinition.
	 */
	@Override
	public List getChildren() {
		return children;
	}

	/**
	 * a simple string describing this batch.
	 */
	@Override
	public String toString() {
		return describe(0);
	}

	/**
	 * return a line of text representing this node in hierarchical structure in file.
	 */
	@Override
	public String describe(int indent) {
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		
		// The header line ends with CRLF, and children are indented one level deeper.
		sb.append(ind).append("Batch").append("::");
		sb.append("\r\n");
		
		for(Iterator iter = children.iterator(); iter.hasNext(); ) {
			StructureNode node = (StructureNode) iter.next();
			sb.append(node.describe(indent+1));
		}
		
		return sb.toString();
	}


}
