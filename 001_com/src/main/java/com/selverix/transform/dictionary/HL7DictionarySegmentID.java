/*
 * References a segment definition by ID from within a group or message, taking its requiredness
 * from the Req attribute. Each validate call marks the locator and reads one segment. On a missing
 * or different segment it rewinds and returns ERROR_ID with a logged error when required, or
 * NOT_APPLIED otherwise. A matching segment stays consumed, and its body is checked through the
 * definition looked up in the shared HL7Dictionary, giving CORRECT or ERROR_BODY.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputGroup;
import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.kernel.output.HL7OutputPanSegment;
import com.selverix.transform.kernel.output.HL7OutputSegment;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.parser.HL7InputSegment;
import com.selverix.transform.util.HL7Toolkit;

import java.util.List;

import org.jdom.Element;

public class HL7DictionarySegmentID implements HL7DictionaryPanSegment
{
	/**
	 * Definitions are looked up here on each use, so getSegment returns null while the ID is
	 * unknown.
	 */
	private HL7Dictionary dic;
	private String id;
	private String req;

	//-----------------------------------------------------------------------------------
	public HL7DictionarySegmentID(HL7Dictionary dic, Element segment)
	{
		this.dic = dic;
		this.id = segment.getAttributeValue("ID", HL7Dictionary.ns);
		this.req = segment.getAttributeValue("Req", HL7Dictionary.ns);
	}

	//-----------------------------------------------------------------------------------
	public Element getDictionary()
		throws	HL7DictionaryException
	{
		// An unknown segment ID is a dictionary error rather than a missing element.
		HL7DictionarySegment dicSegment = dic.getSegment(id);
		if ( dicSegment==null )
			throw new HL7DictionaryException("ERROR", "transform.msg.hl7.dictionary.noSegmentDefinition", new String[] {id});
		return dicSegment.getDictionary();
	}

	//-----------------------------------------------------------------------------------
	public int validate(HL7InputLocator locator)
	{
		locator.mark();
		// Its return value is not used; a null from nextSegment is what signals the end of input.
		locator.hasNextSegment();
		HL7InputSegment segment = locator.nextSegment();
		
		if ( segment==null )
		{
			int ret;
			if ( getMin()>0 )
			{
				locator.addError("transform.msg.hl7.input.end", new String[] {id});
				ret = ERROR_ID;
			}
			else
				ret = NOT_APPLIED;
			locator.reset();
			return ret;
		}
		String thisID = segment.getSegmentID();
		if ( ! thisID.equals(this.id) )
		{
			int ret;
			if ( getMin()>0 )
			{
				locator.addError("transform.msg.hl7.input.segment.wrong", new String[] {id, thisID});
				
				ret = ERROR_ID;
			}
			else
			{
				ret = NOT_APPLIED;
			}
			
			locator.reset();
			
			return ret;
		}
		// The segment matched, so the mark is dropped and the read stays consumed even if the
		// definition lookup or body check then fails.
		locator.demark();
		HL7DictionarySegment dicSegment = dic.getSegment(this.id);
		if ( dicSegment==null )
		{
			locator.addError("transform.msg.hl7.dictionary.noSegmentDefinition", new String[] {id});
			return ERROR_ID;
		}
		
		// remember that the MSH segment has been passed
		if(id.equals("MSH"))
			locator.setMSHPassed(true);
		
		return dicSegment.validate(locator) ? CORRECT : ERROR_BODY;
	}

	//-----------------------------------------------------------------------------------
	public int validate(HL7OutputLocator locator)
	{
		locator.mark();
		HL7OutputPanSegment pan = locator.nextPanSegment();
		if ( pan==null )
		{
			int ret;
			if ( getMin()>0 )
			{
				locator.addError("transform.msg.hl7.output.end", new String[] {id});
				ret = ERROR_ID;
			}
			else
				ret = NOT_APPLIED;
			locator.reset();
			return ret;
		}
		// A group where a segment is expected counts the same as a wrong segment ID.
		if ( pan instanceof HL7OutputGroup )
		{
			int ret;
			if ( getMin()>0 )
			{
				locator.addError("transform.msg.hl7.output.segment.wrong.group", new String[] {id});
				ret = ERROR_ID;
			}
			else
				ret = NOT_APPLIED;
			locator.reset();
			return ret;
		}
		HL7OutputSegment segment = (HL7OutputSegment)pan;
		String thisID = segment.getID();
		if ( ! thisID.equals(this.id) )
		{
			int ret;
			if ( getMin()>0 )
			{
				locator.addError("transform.msg.hl7.output.segment.wrong", new String[] {id, thisID});
				ret = ERROR_ID;
			}
			else
				ret = NOT_APPLIED;
			locator.reset();
			return ret;
		}
		locator.demark();
		HL7DictionarySegment dicSegment = dic.getSegment(this.id);
		if ( dicSegment==null )
		{
			locator.addError("transform.msg.hl7.dictionary.noSegmentDefinition", new String[] {id});
			return ERROR_ID;
		}
		
		return dicSegment.validate(locator) ? CORRECT : ERROR_BODY;
	}

	//-----------------------------------------------------------------------------------
	public String getID()
	{
		return id;
	}

	//-----------------------------------------------------------------------------------
	public int getMin()
	{
		// Only Req="R", in either letter case, makes the segment required; a missing attribute or
		// any other value makes it optional.
		if ( req!=null && req.equalsIgnoreCase("R") )
			return 1;
		else
			return 0;
	}

	//-----------------------------------------------------------------------------------
	public int getMax()
	{
		return 1;
	}

	//-----------------------------------------------------------------------------------
	public List getPanSegments()
	{
		// A single segment reference has no child segments.
		return null;
	}

	//-----------------------------------------------------------------------------------
	public HL7DictionarySegment getSegment()
	{
		return dic.getSegment(this.id);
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
		sb.append(ind).append("Segment").append("ID::");
		sb.append(" ").append("ID").append("=").append(id);
		sb.append(" ").append("Min").append("=").append(getMin());
		sb.append("\r\n");
		// Appends the resolved definition one level deeper when the ID is known.
		HL7DictionarySegment segment = getSegment();
		if ( segment!=null )
			sb.append( segment.toString(indent+1) );
		return sb.toString();
	}
}
