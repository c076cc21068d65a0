package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7Group;
import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.kernel.output.Hl7Element;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.parser.Segment;
import com.selverix.transform.util.HL7Toolkit;

import java.util.List;

import org.jdom.Element;

/**
 * A reference to a segment inside a message, group or batch structure of the HL7 dictionary.
 * The segment itself is defined once in the dictionary's segment list; this node only names it
 * and says whether it is required (Req="R").
 */
public class SegmentRef
	implements
		StructureNode
{
	private HL7Dictionary dic;
	private String id;
	private String req;

	public SegmentRef(HL7Dictionary dic, Element segment)
	{
		this.dic = dic;
		this.id = segment.getAttributeValue("ID", HL7Dictionary.defaultNamespace);
		this.req = segment.getAttributeValue("Req", HL7Dictionary.defaultNamespace);
	}

	@Override
	public Element toElement() throws DictionaryException
	{
		SegmentDefinition segment = dic.getSegment(id);
		if (segment == null)
			throw new DictionaryException("ERROR", DictionaryException.NO_SEGMENT_DEFINITION, new String[] {id});
		return segment.toElement();
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public int getMin()
	{
		return "R".equalsIgnoreCase(req) ? 1 : 0;
	}

	@Override
	public int getMax()
	{
		return 1;
	}

	@Override
	public List getChildren()
	{
		return null;
	}

	/**
	 * Reads the next input segment under a mark. A missing or different segment rewinds, and is an
	 * error only when the reference is required; a matching one is validated by its definition.
	 */
	@Override
	public int match(ParseCursor locator)
	{
		locator.mark();
		locator.hasNextSegment();
		Segment segment = locator.nextSegment();
		String thisID = segment == null ? null : segment.getSegmentId();
		if (thisID == null || !thisID.equals(id))
		{
			int ret = NOT_MATCHED;
			if (getMin() > 0)
			{
				if (thisID == null)
					locator.addError("transform.msg.hl7.input.end", new String[] {id});
				else
					locator.addError("transform.msg.hl7.input.segment.wrong", new String[] {id, thisID});
				ret = ERROR;
			}
			locator.reset();
			return ret;
		}
		locator.demark();
		SegmentDefinition definition = dic.getSegment(id);
		if (definition == null)
		{
			locator.addError(DictionaryException.NO_SEGMENT_DEFINITION, new String[] {id});
			return ERROR;
		}
		if (id.equals(HL7Toolkit.MSH))
			locator.setMshPassed(true);
		return definition.validateInput(locator) ? MATCHED : STOP;
	}

	/**
	 * Output side of match: the next output segment must carry this ID (a group is a wrong
	 * segment) and pass its definition.
	 */
	@Override
	public int matchOutput(Hl7Cursor locator)
	{
		locator.mark();
		Hl7Element pan = locator.hasMoreSegments() ? locator.nextSegment() : null;
		String error = null;
		String[] params = new String[] {id};
		if (pan == null)
			error = "transform.msg.hl7.output.end";
		else if (pan instanceof HL7Group)
			error = "transform.msg.hl7.output.segment.wrong.group";
		else if (!pan.getName().equals(id))
		{
			error = "transform.msg.hl7.output.segment.wrong";
			params = new String[] {id, pan.getName()};
		}
		if (error != null)
		{
			int ret = NOT_MATCHED;
			if (getMin() > 0)
			{
				locator.addError(error, params);
				ret = ERROR;
			}
			locator.reset();
			return ret;
		}
		locator.demark();
		SegmentDefinition definition = dic.getSegment(id);
		if (definition == null)
		{
			locator.addError(DictionaryException.NO_SEGMENT_DEFINITION, new String[] {id});
			return ERROR;
		}
		return definition.validateOutput(locator) ? MATCHED : STOP;
	}

	@Override
	public String describe(int indent)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(HL7Toolkit.makeIndent(indent)).append("Segment").append("::");
		sb.append(' ').append("ID").append('=').append(id);
		sb.append(' ').append("Min").append('=').append(getMin());
		sb.append("\r\n");
		SegmentDefinition definition = dic.getSegment(id);
		if (definition != null)
			sb.append(definition.describe(indent + 1));
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return describe(0);
	}
}
