/*
 * Reads one HL7 message from the parser: a required MSH header, then every following line up to
 * the next MSH, BTS, BHS, FTS or end of input. Each line is consumed only after peeking shows it
 * belongs to this message, so the line that ends the message stays for the batch reader. Body
 * segments are split with the separators declared in this message's MSH.
 */
package com.selverix.transform.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HL7InputMessage
{
	/* message header */
	private HL7InputHeader msh;

	/* list of HL7InputSegments */
	private List inputSegments;

	public HL7InputMessage(HL7Parser parser) throws IOException, HL7InputException
	{
		String segment = parser.peekLine();
		if (segment != null && segment.startsWith("MSH"))
		{
			parser.discardPeek();
			msh = new HL7InputHeader(segment);
		}
		// A missing MSH fails with HL7_INPUT_NO_MSH without consuming the peeked line.
		if (msh == null)
			throw new HL7InputException(null, HL7InputException.HL7_INPUT_NO_MSH);
		inputSegments = new ArrayList();
		while ((segment = parser.peekLine()) != null && !segment.startsWith("MSH") && !segment.startsWith("BTS")
				&& !segment.startsWith("BHS") && !segment.startsWith("FTS"))
		{
			parser.discardPeek();
			inputSegments.add(new HL7InputSegment(msh, segment));
		}
	}

	public HL7InputHeader getHeader()
	{
		return msh;
	}

	public List getSegments()
	{
		// A new list is built on each call with the header first, so HL7InputBatch.getSegments
		// sees MSH ahead of its body.
		List segments = new ArrayList(inputSegments.size() + 1);
		segments.add(msh);
		segments.addAll(inputSegments);
		return segments;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int indent)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("\n").append(msh.toString(indent));
		for (Iterator iter = inputSegments.iterator(); iter.hasNext();)
		{
			HL7InputSegment segment = (HL7InputSegment) iter.next();
			sb.append("\n").append(segment.toString(indent));
		}
		return sb.toString();
	}
}
