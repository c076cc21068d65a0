/*
 * Models a repeatable group from the dictionary XML: an ordered list of segment references and
 * nested groups with Min/Max repeat bounds, built recursively by the constructor. Both validate
 * methods walk the same children, first for the required Min repetitions, then for optional ones
 * up to Max, using the locator's mark, reset and demark to undo a failed optional pass. Child
 * result codes are summed per pass, so a zero total means nothing matched. With isMSHLoop set,
 * input validation also streams finished child trees to the parser.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.parser.HL7InputTree;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jdom.Element;

public class HL7DictionaryGroup implements HL7DictionaryPanSegment
{
	private String id;
	private int min;
	private int max;
	/**
	 * Ordered children, each a HL7DictionarySegmentID or HL7DictionaryGroup; validation visits
	 * them in this order.
	 */
	private List panSegments;

	//-----------------------------------------------------------------------------------
	public HL7DictionaryGroup(HL7Dictionary dic, Element group)
	{
		id = group.getAttributeValue("ID", HL7Dictionary.ns);
		// The second argument to HL7Toolkit.getInt is the fallback: 1 for Min and
		// Integer.MAX_VALUE for Max.
		min = HL7Toolkit.getInt( group.getAttributeValue("Min", HL7Dictionary.ns), 1);
		max = HL7Toolkit.getInt( group.getAttributeValue("Max", HL7Dictionary.ns), Integer.MAX_VALUE);
		panSegments = new ArrayList();
		Iterator iter = group.getChildren().iterator();
		while ( iter.hasNext() )
		{
			Element pan = (Element)iter.next();
			// Elements outside the dictionary namespace, and names other than Segment or Group,
			// are skipped.
			if ( ! pan.getNamespace().equals(HL7Dictionary.ns) )
				continue;
			String name = pan.getName();
			if ( name.equals("Segment") )
				panSegments.add( new HL7DictionarySegmentID(dic, pan) );
			else 
				if ( name.equals("Group") )
					panSegments.add( new HL7DictionaryGroup(dic, pan) );
		}
	}

	//-----------------------------------------------------------------------------------
	public Element getDictionary()
		throws HL7DictionaryException
	{
		// Named after the group ID, holding each child's dictionary element in list order; an
		// undefined segment reference makes the whole call throw.
		Element dicRoot = new Element(id);
		Iterator iter = panSegments.iterator();
		while ( iter.hasNext() )
		{
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			dicRoot.addContent( pan.getDictionary() );
		}
		return dicRoot;
	}

	//-----------------------------------------------------------------------------------
	public boolean isMSHLoop=false;
	public int validate(HL7InputLocator locator)
	{
		if(min>0){
			locator.startSubtree(id);
		}else{
			locator.startSubtree(id);
		}
		int ret = CORRECT;
		int n;
		// Required repetitions: with Min=2, both passes run every child, and the first ERROR_ID or
		// ERROR_BODY stops the loop with that code.
		for ( n=0; n < min; n++ )
		{
			Iterator iter = panSegments.iterator();
			int notApplied = 0;
			while ( iter.hasNext() )
			{
				HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
				int result = pan.validate(locator);
				notApplied += result;
				
				if ( result==ERROR_ID || result==ERROR_BODY ) {
					ret = result;
					break;
				}
				
				if ( isMSHLoop) {
					streaming(locator);
				}
			}
			// Codes run 0 to 3 and the loop breaks on an error, so a zero sum means every child
			// returned NOT_APPLIED; results 0, 0, 1 sum to 1 and leave ret CORRECT.
			if ( notApplied==NOT_APPLIED )
				ret = notApplied;
			if ( ret!=CORRECT)
				break;
		}
		if ( ret==CORRECT )
		{
			for ( n=min; n < max; n++ )
			{
				boolean goingFurther = true;
				locator.mark();
				Iterator iter = panSegments.iterator();
				int notApplied = 0;
				while ( iter.hasNext() )
				{
					HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
					int result = pan.validate(locator);
					notApplied += result;
					if ( result==ERROR_ID || result==ERROR_BODY )
					{
						
						// A wrong ID on an optional pass rewinds to the mark and ends the loop
						// with ret 0, the NOT_APPLIED value; a body error is kept and returned.
						if ( result==ERROR_ID )
						{
							ret = 0;
							locator.reset();
						} else {
							ret = result;
						}
						goingFurther = false;
						break;
					} else {
						if ( isMSHLoop) {
							streaming(locator);
						}
					}
				}
				// Nothing matched in this pass: the mark is dropped and the loop ends; only a
				// group with Min 0 then reports NOT_APPLIED, otherwise ret stays CORRECT.
				if ( notApplied==NOT_APPLIED )
				{
					locator.demark();
					if ( min==0)	ret = notApplied;
					break;
				} 
				else {
					if ( ! goingFurther )
						break;
					else
						locator.demark();
				}
				
			}
		}
		
		// Reached on every path, so each startSubtree is matched; the second argument says whether
		// the group is optional.
		locator.endSubtree(false, min==0);
		return ret;
	}

	/*
	 * Sends the header once, then hands the collected child trees to the parser
	 * and clears them.
	 */
	private void streaming(HL7InputLocator locator)
	{
			HL7InputTree root = locator.getTree();
			if ( ! root.alreadySent() )
				try
				{
					locator.sendHeader();
				}
				catch ( Exception e )
				{
					// Checked exceptions are wrapped so a send or parse failure escapes validate,
					// which declares none.
					throw new RuntimeException(e);
				}
			Stack context = locator.getContext();
			HL7InputTree parent = (HL7InputTree)context.peek();
			List children = parent.getSubTree();
			
			int size = children.size();
			
			for ( int i=0; i<size; i++ )
			{
				HL7InputTree childTree = (HL7InputTree)children.get(i);
				try {
					locator.getParser().processTree(childTree);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			// Clearing after the loop keeps the same trees from being processed again on the next
			// call.
			children.clear();
	}
		
	//-----------------------------------------------------------------------------------
	public int validate(HL7OutputLocator locator)
	{
		if ( ! locator.pushGroup(id) )
		{
			// The output has no group with this ID: an error only when at least one repetition is
			// required.
			if ( min>0 )
			{
				locator.addError("transform.msg.hl7.output.group.required", new String[] {id, min+""});
				return ERROR_ID;
			}
			else
				return NOT_APPLIED;
		}
		
		int ret = CORRECT;
		int n;
		for ( n=0; n<min; n++ )
		{
			Iterator iter = panSegments.iterator();
			int notApplied = 0;
			int result;
			while ( iter.hasNext() )
			{
				HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
				result = pan.validate(locator);
				notApplied += result;
				if ( result==ERROR_ID || result==ERROR_BODY )
				{
					ret = result;
					break;
				}
			}
			if ( notApplied==NOT_APPLIED )
				ret = notApplied;
			if ( ret!=CORRECT)
				break;
		}

		if ( ret==CORRECT )
		{
			for ( n=min; n<max; n++ )
			{
				boolean goingFurther = true;
				locator.mark();
				Iterator iter = panSegments.iterator();
				int notApplied = 0;
				int result;
				while ( iter.hasNext() )
				{
					HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
					result = pan.validate(locator);
					notApplied += result;
					if ( result==ERROR_ID || result==ERROR_BODY )
					{
						if ( result==ERROR_ID )
						{
							ret = 0;
							locator.reset();
						}
						else
							ret = result;
						goingFurther = false;
						break;
					}
				}
				if ( notApplied==NOT_APPLIED )
				{
					locator.demark();
					if ( min==0)	ret = notApplied;
					break;
				}
				else
				{
					if ( ! goingFurther )
						break;
					else
						locator.demark();
				}
			}
		}
		
		// Reached only after a successful pushGroup, keeping pushes and pops balanced.
		locator.popGroup();
		return ret;
	}

	//-----------------------------------------------------------------------------------
	public String getID()
	{
		return id;
	}

	//-----------------------------------------------------------------------------------
	public int getMin()
	{
		return min;
	}

	//-----------------------------------------------------------------------------------
	public int getMax()
	{
		return max;
	}

	//-----------------------------------------------------------------------------------
	public List getPanSegments()
	{
		return panSegments;
	}

	//-----------------------------------------------------------------------------------
	public void setPanSegments(List panSegments)
	{
		this.panSegments = panSegments;
	}

	//-----------------------------------------------------------------------------------
	public String toString()
	{
		return toString(0);
	}

	//-----------------------------------------------------------------------------------
	public String toString(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Group").append("::");
		sb.append(" ").append("ID").append("=").append(id);
		sb.append(" ").append("Min").append("=").append(min);
		sb.append(" ").append("Max").append("=").append(max);
		sb.append("\r\n");
		Iterator iter = panSegments.iterator();
		while ( iter.hasNext() )
		{
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			sb.append( pan.toString(indent+1) );
		}
		return sb.toString();
	}
}
