package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.MessageHeader;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.parser.Segment;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Implements declarative definition of HL7 message.
 */
public class MessageDefinition
	implements
		StructureNode
{
	private String type;

	private String event;
	private String description;

	/**
	 * Defaults to 1. A value of 0, set through setMin, marks a null-message, which turns ERROR or
	 * STOP into NOT_MATCHED while the MSH flag is not set.
	 */
	private int min = 1;

	private List children;


	/**
	 * Constructor.
	 * <br>Reads <code>Message</code> element properties, including all nested structure elements.
	 *
	 * @param dic Pointer to HL7 dictionary object
	 * @param message JDOM <code>Element</code> object bound to <code>Message</code> element
	 */
	public MessageDefinition(HL7Dictionary dic, Element message)
	{
		this.type = message.getAttributeValue("Type", HL7Dictionary.defaultNamespace);
		this.event = message.getAttributeValue("Event", HL7Dictionary.defaultNamespace);
		this.description =
			message.getAttributeValue("Description", HL7Dictionary.defaultNamespace);

		this.children = new ArrayList();
		// Only Segment and Group children in the default namespace are kept, in document order.
		Iterator iter = message.getChildren().iterator();
		while (iter.hasNext())
		{
			Element pan = (Element)iter.next();
			if (pan.getNamespace().equals(HL7Dictionary.defaultNamespace))
			{
				String name = pan.getName();
				if (name.equals("Segment"))
				{
					this.children.add(new SegmentRef(dic, pan));
				}
				else if (name.equals("Group"))
				{
					this.children.add(new GroupDefinition(dic, pan));
				}
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Element toElement() throws DictionaryException
	{
		Element dicRoot = new Element(this.type);

		dicRoot.addContent(this.description);

		Iterator iter = this.children.iterator();
		while (iter.hasNext())
		{
			StructureNode pan = (StructureNode)iter.next();
			dicRoot.addContent(pan.toElement());
		}

		return dicRoot;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int match(ParseCursor locator)
	{
	// Resolves the current message type (from the header segment) and compares
	// it to the current <code>type</code> field; different types are not matched.

		try
		{
			// This look-ahead peeks at the first segment and then rewinds. The type is checked
			// only when that segment is a MessageHeader; any other segment goes on to structure
			// matching.
			locator.mark();

			Segment s;
			try
			{
				locator.hasNextSegment();
				s = locator.nextSegment();
			}
			finally
			{
				locator.reset(); // rewinds the look-ahead done above
			}

			if(s == null) return NOT_MATCHED;

			if(s instanceof MessageHeader)
			{
				MessageHeader header = (MessageHeader)s;
				String messageType = header.getMessageType();

				// The Type attribute must be equal to the header's message type, and the
				// comparison is case-sensitive.
				if((messageType == null) || ! messageType.equals(this.type)) return NOT_MATCHED;
			}
		}
		catch(Exception e)
		{
			// silently suppress this exception
		}

		locator.openNode(this.type);
		// This second mark is the rewind point for the whole message body and is separate from the
		// look-ahead mark.
		locator.mark();

		int ret = MATCHED;

		Iterator iter = this.children.iterator();
		int notApplied = NOT_MATCHED;

		while (iter.hasNext())
		{
			StructureNode pan = (StructureNode)iter.next();
			int ret1 = pan.match(locator);
			notApplied += ret1;

			if ((ret1 == ERROR) ||
				(ret1 == STOP))
			{
				ret = ret1;
				break;
			}
		}

		// If every child returned NOT_MATCHED, the message is NOT_MATCHED.
		if(notApplied == NOT_MATCHED) ret = NOT_MATCHED;

		if((ret == ERROR) ||
			(ret == STOP))
		{
		// Rewinds the input object back to the position it had when the nested
		// structure matching started.

			locator.reset();

			// Read after the reset, the flag decides whether a failure is kept as ERROR or STOP or
			// is downgraded to NOT_MATCHED for a null-message.
			boolean mshPassed = locator.isMshPassed();

			if(mshPassed || (this.min != 0)) // current message expected/matched
			{
				// do nothing here
			}
			else // current message is null-message
			{
				ret = NOT_MATCHED;
			}
		}
		else
		{
			locator.demark();
		}

		// The message node is discarded when nothing matched. The MSH flag is then cleared, so the
		// next message definition starts without it.
		locator.closeNode((ret == NOT_MATCHED), true);
		locator.setMshPassed(false);

		return ret;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int matchOutput(Hl7Cursor locator) {
        // The output side has no header type check and opens no node. Otherwise the failure
        // handling is the same as in match.
        locator.mark();

        int ret = MATCHED;

        Iterator iter = this.children.iterator();
        int notApplied = NOT_MATCHED;

        while (iter.hasNext())
        {
            StructureNode pan = (StructureNode) iter.next();
            int ret1 = pan.matchOutput(locator);
            notApplied += ret1;

            if ((ret1 == ERROR) ||
                (ret1 == STOP))
            {
                ret = ret1;
                break;
            }
        }

        if(notApplied == NOT_MATCHED) ret = NOT_MATCHED;

        if((ret == ERROR) ||
            (ret == STOP))
        {
        // Rewinds the output object back to the position it had when the nested
        // structure matching started.

            locator.reset();

            if(this.min != 0) // current message expected/matched
            {
                // do nothing here
            }
            else // current message is null-message
            {
                ret = NOT_MATCHED;
            }
        }
        else
        {
            locator.demark();
        }

        return ret;
    }


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId()
	{
		return this.type;
	}


	/**
	 * Gets value of the <code>Type</code> property.
	 * @return  Value of the property.
	 */
	public String getType()
	{
		return this.type;
	}


	/**
	 * Gets value of the <code>Event</code> property.
	 * @return  Value of the property.
	 */
	public String getEvent()
	{
		return this.event;
	}


	/**
	 * Gets value of the <code>Description</code> property.
	 * @return  Value of the property.
	 */
	public String getDescription()
	{
		return this.description;
	}


	/**
	 * Setter used to change the value of <code>this.min</code>.
	 * A value of 0 marks a null-message.
	 * @param min Value to set to the property.
	 */
	public void setMin(int min)
	{
		this.min = min;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMin()
	{
		return this.min;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMax()
	{
		// A message occurs at most once.
		return 1;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public List getChildren()
	{
		return this.children;
	}


	/**
	 * Returns description of this object in the same format as expected by
	 * the dictionary parser (all nested structures not excluded).
	 *
	 * @return  String reflecting the <code>Message</code> definition.
	 */
	@Override
	public String toString()
	{
		return this.describe(0);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);

	    StringBuffer sb = new StringBuffer();

		sb.append(ind).append("Message").append("::");
		sb.append(' ').append("ID").append('=').append(this.type);
		sb.append(' ').append("Description").append('=').append(this.description);
		sb.append(' ').append("Min").append('=').append(this.min);

		sb.append("\r\n");

		Iterator iter = this.children.iterator();
		while (iter.hasNext())
		{
			StructureNode pan = (StructureNode)iter.next();

			sb.append(pan.describe(indent+1));
		}

		return sb.toString();
	}

}
