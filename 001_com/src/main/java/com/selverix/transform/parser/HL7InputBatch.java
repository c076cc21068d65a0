/*
 * Groups one HL7 batch from the parser's line stream: an optional BHS header, the messages that
 * follow and an optional BTS tail. The constructor peeks at each line and consumes it only once it
 * belongs to this batch, so a following FTS or BHS stays unread for the caller. Each line that is
 * not BTS is handed to HL7InputMessage, which reads a whole message. getSegments flattens the
 * header, the message segments and the tail into one list in input order and caches it.
 */
package com.selverix.transform.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HL7InputBatch
{
	/* batch header */
	private HL7InputHeader bhs;

	/* list of messages */
	private List messages;

	/* batch tail */
	private HL7InputSegment bts;

	/* cache */
	private List inputSegments;

	/**
	 * Consumes an optional BHS header, then messages up to and including a BTS tail. It stops
	 * without consuming anything at FTS, at another BHS or at the end of input.
	 */
	public HL7InputBatch(HL7Parser parser) throws IOException, HL7InputException
	{
		String segment = parser.peekLine();
		if (segment != null && segment.startsWith("BHS"))
		{
			parser.discardPeek();
			bhs = new HL7InputHeader(segment);
		}
		messages = new ArrayList();
		// Reading stops at the first BTS, so a second BTS begins the next read. Any other line
		// starts a message, which fails with HL7_INPUT_NO_MSH unless it begins with MSH.
		while (bts == null && (segment = parser.peekLine()) != null && !segment.startsWith("FTS")
				&& !segment.startsWith("BHS"))
			if (segment.startsWith("BTS"))
			{
				parser.discardPeek();
				// Without a BHS, the tail is split with a default header's separators.
				bts = new HL7InputSegment(bhs == null ? new HL7InputHeader() : bhs, segment);
			}
			else
				messages.add(new HL7InputMessage(parser));
	}

	public HL7InputHeader getHeader()
	{
		return bhs;
	}

	public List getMessages()
	{
		return messages;
	}

	public HL7InputSegment getTailer()
	{
		return bts;
	}

	public List getSegments()
	{
		// The list is built on the first call only, and the header and tail are added only when
		// present.
		if (inputSegments == null)
		{
			inputSegments = new ArrayList();
			if (bhs != null)
				inputSegments.add(bhs);
			for (Iterator iter = messages.iterator(); iter.hasNext();)
			{
				HL7InputMessage message = (HL7InputMessage) iter.next();
				java.util.List list = message.getSegments();
				inputSegments.addAll(list);
			}
			if (bts != null)
				inputSegments.add(bts);
		}
		return inputSegments;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int indent)
	{
		StringBuffer sb = new StringBuffer();

		if (bhs != null)
			sb.append("\n").append(bhs.toString(indent));
		for (Iterator iter = messages.iterator(); iter.hasNext();)
		{
			HL7InputMessage message = (HL7InputMessage) iter.next();
			sb.append("\n").append(message.toString(indent));
		}
		if (bts != null)
			sb.append("\n").append(bts.toString(indent));
		return sb.toString();
	}
}
