package com.selverix.transform.parser;

import java.util.ArrayList;

/**
 *
 * UN/EDIFACT parser class.
 *
 */
public class EdiFactParser extends EDIParser {

	protected final static String SEG_UNA = "UNA";
	protected final static String SEG_UNB = "UNB";
	protected final static String SEG_UNG = "UNG";
	protected final static String SEG_UNH = "UNH";
	protected final static String SEG_UNT = "UNT";
	protected final static String SEG_UNE = "UNE";
	protected final static String SEG_UNZ = "UNZ";

	protected int counter = 0;

	/**
	 * Constructor
	 */
	public EdiFactParser(boolean validating) {
		super(validating);

		// These defaults apply unless a UNA segment is present, in which case parseEnvelopeHeader
		// overrides them.
		super.segmentDelimiter = "'";
		super.elementDelimiter = "+";
		super.componentDelimiter = ":";
		super.escapeChar = '?';
	}

	/**
	 * Returns the parser's name.
	 * @return  the parser's name
	 */
	@Override
	public String getParserName() {
		return "EDIFACTParser";
	}

	/**
	 * Returns the format id.
	 * @return  the format id
	 */
	@Override
	public byte getFormatId() {
		return 7;
	}


	@Override
	protected int parseEnvelopeHeader(String line, int position, int lineNo)
			throws Exception {
		final int headerLen = 9; // "UNA" followed by six service characters

		// The UNA branch needs nine characters from position. Shorter input, or any other tag,
		// leaves the delimiters and position unchanged.
		int len = line.length();

		//the UNA service string advice is read only if present
		if (len >=  position + headerLen
				&& line.startsWith(SEG_UNA, position)) {
			//read the delimiter data
			//position + 3 -> this is the component separator
			componentDelimiter = String.valueOf( line.charAt(position + 3)); 
			//position + 4 -> this is the element separator
			elementDelimiter = String.valueOf( line.charAt(position + 4));
			//position + 5 -> this is the decimal mark
			decimalSeparator = line.charAt(position + 5);
			//position + 6 -> this is the escape character
			escapeChar = line.charAt(position + 6);
			//position + 8 -> this is the segment separator
			segmentDelimiter = String.valueOf( line.charAt(position + 8));
			//save the string of 9 chars as UNA segment
			elements = new ArrayList();
			// DataElement adds one to the position, so the stored positions are 1-based.
			elements.add(new DataElement((char) 0, SEG_UNA, position, lineNo));
			//the first 3 chars are "UNA"
			position += 3; //step over the string UNA

			// Each of the six service characters is stored, including the one at position + 7,
			// which is read into no field. Afterwards position is the start plus 9, e.g. 0 becomes
			// 9.
			for (int i = 0; i < 6; i++) {
				elements.add(new DataElement((char) 0, "" +line.charAt(position), position, lineNo));
				position++;
			}
		}
		return position;
	}

	@Override
	public int nextSegmentNumber() {
		// Pre-increment, so the first call after a reset returns 1.
		return ++counter;
	}

	@Override
	public int getSegmentCount() {
		return counter;
	}

	@Override
	public int resetSegmentCount() {
		counter = 0;
		return 0;
	}

	/**
	 * For example, 10 becomes 8.
	 */
	@Override
	public int adjustPosition(int c) {
		//decrement c by two
		return c - 2;
	}

	/**
	 * get the UNA segment tag
	 *
	 * @return String
	 */
	public String getUnaTag() {
		return SEG_UNA;
	}


}  // end class EdiFactParser
