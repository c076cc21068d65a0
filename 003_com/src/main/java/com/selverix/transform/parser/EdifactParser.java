package com.selverix.transform.parser;

import java.util.ArrayList;

/**
* The EDIFACTParser class implements methods and functions specific to EDIFACT.
*/
public class EdifactParser extends EdiParser
{
	protected static final String SERVICE_STRING_ADVICE = "UNA";

	protected static final String INTERCHANGE_HEADER = "UNB";
	protected static final String GROUP_HEADER = "UNG";
	protected static final String MESSAGE_HEADER = "UNH";

	protected static final String MESSAGE_TRAILER = "UNT";
	protected static final String GROUP_TRAILER = "UNE";
	protected static final String INTERCHANGE_TRAILER = "UNZ";

	/**
	* Creates the parser with the default EDIFACT delimiters.
	*
	 * @param strict a boolean
	*/
	public EdifactParser(boolean strict)
	{
		super(strict);
		// These defaults hold until findDelimiter reads a UNA header that overrides them.
		segmentDelimiter = '\'';
		elementDelimiter = '+';
		componentDelimiter = ':';
		escapeChar = '?';
	}

	/**
	 * Returns the name of this parser.
	 *
	 * @return java.lang.String
	 */
	public String getName2()
	{
		return "EDIFACTParser";
	}

	/**
	* Return the EDI format type.
	*
	 * @return byte
	 */
	public byte getFormatType()
	{
		return 7;
	}

	/**
	* Reads the delimiters from a UNA service string advice at the given position, if present.
	*
	 * @param line The string being parsed
	 * @param position The current position within the string
	 * @param lineNumber The current line number in the input
	 * @return int The new position
	 */
	protected int findDelimiter(String line, int position, int lineNumber)
	throws Exception
	{
		int headerLen = 9;
		// UNA followed by the component, element, decimal, escape, reserved and segment characters
		int lineLength = line.length();
		// UNA is only read when all nine header characters fit after position. A shorter remainder
		// returns position unchanged.
		if (lineLength >= headerLen + position)
		{
			if (line.startsWith(SERVICE_STRING_ADVICE, position))
			{
				// Offsets count from the U of UNA. For "UNA:+.? '" this gives component ':',
				// element '+', decimal '.', escape '?' and segment '\''. The reserved character at
				// offset 7 is kept only as a segment value.
				componentDelimiter = line.charAt(position + 3);
				elementDelimiter = line.charAt(position + 4);
				decimalMark = line.charAt(position + 5);
				escapeChar = line.charAt(position + 6);
				segmentDelimiter = line.charAt(position + 8);
				// Replaces any current segment with the UNA token followed by six one-character
				// values.
				segment = new ArrayList();
				segment.add(new CountedValue('\0', SERVICE_STRING_ADVICE, position, lineNumber));
				position += 3;
				for (int n = 0; n < headerLen-3; n++)
				{
					segment.add(new CountedValue('\0', ""+line.charAt(position), position, lineNumber));
					position ++;
				}
				// position has advanced by nine, past the whole header.
				return position;
			}
		}
		return position;
	}
}
