package com.selverix.transform.parser;

import com.selverix.transform.util.EDIToolkit;

/**
 * This parser supports EDIX12 only.  Call getNextSegment to parse and retrieve the next segment.
 */
public class EDIX12Parser extends EDIParser
{
    // segment tags.
	protected static final String ISA = "ISA";
	protected static final String GS = "GS";
	protected static final String ST = "ST";
	protected static final String SE = "SE";
	protected static final String GE = "GE";
	protected static final String IEA = "IEA";
	
	protected int segmentCount = 0;
	
    /**
     * Constructor.
     * 
     * @param validating flag whether this parser is validating the input.
     */
    public EDIX12Parser(boolean validating)
    {
        super(validating);

        segmentSeparator = "~"; // default X12 segment separator
        elementSeparator = "*"; // default X12 element separator
        componentSeparator = ":"; // default X12 component separator
        escapeMark = '\\'; // default escape character

        // Element indexes used for the message and transaction ids.
        m_transactionHeader = ST;
        m_transactionFooter = SE;
        m_messageIdLocation = 1;
        m_transactionIdLocation = 2;
    }

    public String getParserName()
    {
        return "EDIX12Parser";
    }

    public byte getType()
    {
        return 6;
    }

    /**
     * Parses the UPH (First line of text after envelope).
     * @param line The line containing the UPH segment.
     * @param position Position in the line of text to parse from.
     * @param lineNo Current line number of the input stream.
     * @return Location of the new starting position for the next load of input.
     */
	protected int parseHeader(String line, int position, int lineNo)
		throws Exception
	{
		// The ISA header is a fixed 105 characters. Offset 3 holds the element separator, offset
		// 104 the component separator, and a character at offset 105, if any, the segment
		// separator.
		int headerLen = 105;
		int len = line.length();
		// Lines that are too short or do not start with ISA leave the delimiters as they were and
		// return position unchanged.
		if (len >= position + headerLen && line.startsWith(ISA, position))
		{
			// end is an absolute index; it fits the header because readLine leaves position at 0.
			int end = headerLen;
			elementSeparator = String.valueOf(line.charAt(position + 3));
			componentSeparator = String.valueOf(line.charAt(position + headerLen - 1));

			// Example: a 106-character line ending in '~' makes '~' the segment separator and
			// returns 106. A line of exactly 105 characters gives "\n", so each line is one
			// segment.
			if (len > position + headerLen)
			{
				segmentSeparator = String.valueOf(line.charAt(position + headerLen));
				headerLen++;
			}
			else
				segmentSeparator = "\n";

			// The header becomes the first segment; the escape mark still comes from the defaults
			// or settings.
			segment = EDIToolkit.chopText(line, position, end, lineNo, elementSeparator, escapeMark);
			position += headerLen;
		}

		return position;
	}

	/* (non-Javadoc)
	 * @see com.selverix.transform.parser.EDIParser#addOneToSegmentCount()
	 */
	public int addOneToSegmentCount()
	{
		return ++segmentCount; 
	}

	/* (non-Javadoc)
	 * @see com.selverix.transform.parser.EDIParser#getSegmentCount()
	 */
	public int getSegmentCount()
	{
		return segmentCount; 
	}
	
	/* (non-Javadoc)
	 * @see com.selverix.transform.parser.EDIParser#resetSegmentCount()
	 */
	public int resetSegmentCount()
	{
		segmentCount = 0;
		return 0;
	}	

	/* (non-Javadoc)
	 * @see com.selverix.transform.parser.EDIParser#getActualSegmentCount(int)
	 */
	public int getActualSegmentCount(int count)
	{
		// Two segments are excluded, so a count of 12 gives 10.
		return count - 2;
	}
}
