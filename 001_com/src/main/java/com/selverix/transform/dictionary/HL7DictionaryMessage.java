/*
 * Describes one message type from the dictionary XML as a single, non-repeating sequence of
 * segment references and groups. Input validation first peeks at the next segment and skips the
 * message when it is a header of another type. It then validates the children once inside a
 * subtree named after the type and clears the locator's MSH flag for the next message. Output
 * validation runs the same children against the output locator. Both rewind to a mark on error and
 * may turn the error into 0 when min is 0.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputHeader;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.parser.HL7InputSegment;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class HL7DictionaryMessage implements HL7DictionaryPanSegment
{
	private String type;
	private String event;
	private String description;
	/**
	 * Defaults to 1; after setMin(0) a failed match is reported as 0 instead of an error, on input
	 * only while no MSH segment has been passed.
	 */
	private int min = 1;
	private List panSegments;

	//-----------------------------------------------------------------------------------
	public HL7DictionaryMessage(HL7Dictionary dic, Element message)
	{
		type = message.getAttributeValue("Type", HL7Dictionary.ns);
		event = message.getAttributeValue("Event", HL7Dictionary.ns);
		description = message.getAttributeValue("Description", HL7Dictionary.ns);
		panSegments = new ArrayList();
		Iterator iter = message.getChildren().iterator();
		while ( iter.hasNext() )
		{
			Element pan = (Element)iter.next();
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
		Element dicRoot = new Element(type);
		// The description becomes text content ahead of the child dictionary elements.
		dicRoot.addContent(description);
		Iterator iter = panSegments.iterator();
		while ( iter.hasNext() )
		{
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			dicRoot.addContent( pan.getDictionary() );
		}
		return dicRoot;
	}

	//-----------------------------------------------------------------------------------
	public int validate(HL7InputLocator locator)
	{
		try
		{
			// Look-ahead only: the mark and reset leave the locator where it was, whatever segment
			// is read.
			locator.mark();
			locator.hasNextSegment();
			HL7InputSegment s = locator.nextSegment();
			locator.reset();
			if ( s==null )
				return NOT_APPLIED;
			// A first segment that is not a header is not checked against the type; if the
			// look-ahead throws, the check is skipped and validation continues.
			if ( s instanceof HL7InputHeader )
			{
				HL7InputHeader header = (HL7InputHeader)s;
				String messageType = header.getType();
				if ( ! messageType.equals(this.type) )
					return NOT_APPLIED;
			}
		}
		catch ( Exception ex) {}
		
		locator.startSubtree(type);

		locator.mark();
		
		int ret = CORRECT;
		Iterator iter = panSegments.iterator();
		int notApplied = 0;
		while ( iter.hasNext() )
		{
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			int result = pan.validate(locator);
			notApplied += result;
			if ( result==ERROR_ID || result==ERROR_BODY )
			{
				ret = result;
				break;
			}
		}
		// Codes run 0 to 3, so a zero sum means every child returned NOT_APPLIED.
		if ( notApplied==NOT_APPLIED )
			ret = notApplied;
		if ( ret==ERROR_ID || ret==ERROR_BODY  )
		{
			// Rewinds to the mark set after startSubtree, undoing everything the children consumed
			// for this message.
			locator.reset();
			boolean mshPassed = locator.getMSHPassed();
			// A failure in an optional message before any MSH segment was accepted is downgraded
			// to 0, the NOT_APPLIED value.
			if ( ! mshPassed && min == 0 )
				ret = 0;
		}
		else
		{
			locator.demark();
		}
		
		locator.endSubtree((ret==NOT_APPLIED), true);
		// Cleared after every message, so the next one starts with no MSH passed.
		locator.setMSHPassed(false);
		
		return ret;
	}

	//-----------------------------------------------------------------------------------
	public int validate(HL7OutputLocator locator)
	{
		// Unlike input validation, there is no type look-ahead or subtree, and the MSH flag plays
		// no part in downgrading errors.
		locator.mark();
		int ret = CORRECT;
		Iterator iter = panSegments.iterator();
		int notApplied = 0;
		while ( iter.hasNext() )
		{
			HL7DictionaryPanSegment pan = (HL7DictionaryPanSegment)iter.next();
			int result = pan.validate(locator);
			notApplied += result;
			if ( result==ERROR_ID || result==ERROR_BODY )
			{
				ret = result;
				break;
			}
		}
		if ( notApplied==NOT_APPLIED )
			ret = notApplied;
		if ( ret==ERROR_ID || ret==ERROR_BODY )
		{
			locator.reset();
			if ( min == 0 )
				ret = 0;
		}
		else
			locator.demark();
		return ret;
	}

	//-----------------------------------------------------------------------------------
	public String getID()
	{
		// The message type doubles as the ID.
		return type;
	}

	//-----------------------------------------------------------------------------------
	public String getType()
	{
		return type;
	}

	//-----------------------------------------------------------------------------------
	public String getEvent()
	{
		return event;
	}

	//-----------------------------------------------------------------------------------
	public String getDescription()
	{
		return description;
	}

	//-----------------------------------------------------------------------------------
	public void setMin(int min)
	{
		this.min = min;
	}

	//-----------------------------------------------------------------------------------
	public int getMin()
	{
		return min;
	}

	//-----------------------------------------------------------------------------------
	public int getMax()
	{
		// A message never repeats.
		return 1;
	}

	//-----------------------------------------------------------------------------------
	public List getPanSegments()
	{
		return panSegments;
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
		sb.append(ind).append("Message").append("::");
		sb.append(" ").append("ID").append("=").append(type);
		sb.append(" ").append("Description").append("=").append(description);
		sb.append(" ").append("Min").append("=").append(min);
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
