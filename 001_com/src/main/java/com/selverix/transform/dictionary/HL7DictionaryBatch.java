/*
 * Builds a batch-level dictionary node from an XML element by keeping its segment and group
 * children in document order. It then rewires one nested group so that it holds all of the
 * dictionary's messages and acts as the MSH loop. Validation against input or output locators asks
 * each child in turn and folds the answers into a single result code. Dictionary building and
 * toString walk the same children in the same order.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 *
 * HL7 batch dictionary
 *
 */
public class HL7DictionaryBatch implements HL7DictionaryPanSegment
{
    private String id;
    
    /**
     * Holds HL7DictionarySegmentID and HL7DictionaryGroup entries in the order they appear in the
     * batch element; child elements in another namespace or with any other tag name are skipped.
     */
    private List panSegments = new ArrayList();

	public HL7DictionaryBatch(HL7Dictionary dic, Element batch)
	{
		Iterator iter;
		for (iter = batch.getChildren().iterator(); iter.hasNext(); ) {
			Element pan = (Element) iter.next();
			if (pan.getNamespace().equals(HL7Dictionary.ns)) {
				String name = pan.getName();
				if (name.equals(HL7Dictionary.XML_TAG_SEGMENT)) {
					this.panSegments.add(new HL7DictionarySegmentID(dic, pan));
				} else if (name.equals(HL7Dictionary.XML_TAG_GROUP)) {
					this.panSegments.add(new HL7DictionaryGroup(dic, pan));
				}
			}
		}
		
		// find MSH group loop
		for (iter = panSegments.iterator(); iter.hasNext(); ) {
			Object pan = iter.next();
			if (pan instanceof HL7DictionaryGroup) {
				HL7DictionaryGroup groupLoop = (HL7DictionaryGroup) pan;
				for (iter = groupLoop.getPanSegments().iterator(); iter.hasNext(); ) {
					pan = iter.next();
					if (pan instanceof HL7DictionaryGroup) {
						HL7DictionaryGroup mshLoop = (HL7DictionaryGroup) pan;
						List messages = dic.getMessages();
						for (iter = messages.iterator(); iter.hasNext(); ) {
							HL7DictionaryMessage message = (HL7DictionaryMessage) iter.next();
							message.setMin(0);
						}
						mshLoop.setPanSegments(messages);
						mshLoop.isMSHLoop = true;
						return;
					}
				}
				return;
			}
		}
	}

	public Element getDictionary() throws HL7DictionaryException
	{
		return null;
	}
	
	public void getDictionary(Element dicRoot) throws HL7DictionaryException
	{
		for (Iterator iter = this.panSegments.iterator(); iter.hasNext(); ) {
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			dicRoot.addContent(pan.getDictionary());
		}
	}

	public int validate(HL7InputLocator locator)
	{
		// Each child's result is added to a running sum, and the loop stops at the first 2 or 3,
		// which is returned as is. Otherwise 1 is returned unless the sum is zero, in which case 0
		// is returned. For example, results 0,0 give 0, results 0,1 give 1, and an empty batch
		// gives 0.
		int ret = 1;
		int notApplied = 0;
		
		for (Iterator iter = this.panSegments.iterator(); iter.hasNext(); ) {
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			int ret1 = pan.validate(locator);
			notApplied += ret1;
			if (ret1 == 3 || ret1 == 2) {
				ret = ret1;
				break;
			}
		}
		if (notApplied == 0) {
			ret = notApplied;
		}
		return ret;
	}

	public int validate(HL7OutputLocator locator)
	{
		// Folds child results exactly as the input-side validate does, but against the output
		// locator.
		int ret = 1;
		int notApplied = 0;
		for (Iterator iter = this.panSegments.iterator(); iter.hasNext(); ) {
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			int ret1 = pan.validate(locator);
			notApplied += ret1;
			if (ret1 == 3 || ret1 == 2) {
				ret = ret1;
				break;
			}
		}
		if (notApplied == 0) {
			ret = notApplied;
		}
		return ret;
	}

	public String getID()
	{
		return this.id;
	}

	public int getMin()
	{
		return 1;
	}

	public int getMax()
	{
		return 1;
	}

	public List getPanSegments()
	{
		return this.panSegments;
	}

	public String toString()
	{
		return toString(0);
	}
	
	/**
	 * Emits a header line at the given indent, then each child's own text one indent level deeper.
	 */
	public String toString(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);
        StringBuffer sb = new StringBuffer();
    	sb.append(ind).append("Batch").append("::");
    	sb.append("\r\n");
        
        for (Iterator iter = this.panSegments.iterator(); iter.hasNext(); ) {
        	HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
        	sb.append(pan.toString(indent + 1));
        }
        
		return sb.toString();
	}
}
