package com.selverix.transform.parser;

import java.io.IOException;

/**
 * This parser supports TRADACOMS 
 */
public class EdiTradacomsParser extends EdiFactParser
{

	/**
	 * Constructor 
	 * @param validating - flag whether we are validating input as EDI or processing runtime 
	 */
	public EdiTradacomsParser(boolean validating)
	{
		super(validating);
	}

	/* (non-Javadoc)
	 * @see com.selverix.transform.parser.EDIParser#getParserName()
	 */
	public String getParserName()
	{
		return "EDITRADACOMSParser";
	}

	/* (non-Javadoc)
	 * @see com.selverix.transform.parser.EDIParser#getType()
	 */
	public byte getFormatId()
	{
		return 9;
	}

	/* (non-Javadoc)
	 * @see com.selverix.transform.parser.EDIParser#readLine()
	 */
	protected String readNextLine() throws IOException
	{
	    // the segment tag is followed by '=' instead of '+' as in EDIFACT,
	    // so replace the first '=' of each line with '+'
	    String line = super.readNextLine();

	    // super.readLine has set this.line, which is null at the end of input.
	    if (currentLine != null )
	    {
	        // Only the first '=' on a line changes, so a later segment on the same line keeps its
	        // '='. The length is unchanged, so len stays valid.
	        currentLine = line.replaceFirst("=", "+");
	    }
		return currentLine;
	}
}
