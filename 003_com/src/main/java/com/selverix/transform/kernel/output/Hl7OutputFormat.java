/*
 * Header segment that also holds the HL7 delimiters. Parsing a header node reads the field
 * separator from field 1 and up to four encoding characters from field 2, and any delimiter not
 * given keeps the class default. Other code reads the delimiters through the getters, takes the
 * message type from field 9, and uses escape to make a value safe to place between them.
 */
package com.selverix.transform.kernel.output;

import org.w3c.dom.Node;

public class Hl7OutputFormat extends Segment {

	public static char FIELD_SEPARATOR ='|';
	public static char COMPONENT_SEPARATOR = '^';
	public static char REPETITION_SEPARATOR = '~';
	public static char ESCAPE_CHAR = '\\'; 
	public static char SUBCOMPONENT_SEPARATOR = '&';
	
	private char fieldSeparator = FIELD_SEPARATOR;
	private char componentSeparator = COMPONENT_SEPARATOR;
	private char repetitionSeparator = REPETITION_SEPARATOR;
	private char escapeChar = ESCAPE_CHAR; 
	private char subComponentSeparator = SUBCOMPONENT_SEPARATOR;
	
	public Hl7OutputFormat()
	{}

	public Hl7OutputFormat(Node segment) throws Hl7OutputException
	{
		this();
		parseFields(this, segment);
		try
		{
			Hl7Field header1 = (Hl7Field)fields.get(0);
			// Field 1 must sit at position 1 and be exactly one character; otherwise the header1
			// error is raised.
			if (header1.getPosition() != 1) throw new Exception();
			String value = header1.getValue();
			if (value.length() != 1) throw new Exception();
			fieldSeparator = value.charAt(0);
		}
		catch(Exception ex)
		{
			throw new Hl7OutputException(null,
				"transform.msg.hl7.output.header1", new String[] { segmentName } );
		}
		String value = null;
		try
		{
			try
			{
				Hl7Field header2 = (Hl7Field)fields.get(1);
				if (header2.getPosition() != 2) throw new Exception();
				value = header2.getValue();
			}
			catch(Exception ex){}
			// More than four characters fails; a missing field 2 leaves value null, so the charAt
			// below throws a NullPointerException that also ends in the header2 error.
			if ((value != null) && (value.length() > 4)) throw new Exception();
			try
			{
				// E.g. a value of ^~ sets only the component and repetition separators; the escape
				// and subcomponent characters keep their defaults.
				componentSeparator = value.charAt(0);
				repetitionSeparator = value.charAt(1);
				escapeChar = value.charAt(2);
				subComponentSeparator = value.charAt(3);
			}
			catch( StringIndexOutOfBoundsException e ) {
				// Fewer than four encoding characters; the rest keep their defaults.
			}
		}
		catch(Exception ex)
		{
			throw new Hl7OutputException(null,
				"transform.msg.hl7.output.header2", new String[] { segmentName } );
		}
	}

	public char getFieldSeparator() { return fieldSeparator; }
	public char getComponentSeparator() { return componentSeparator; }
	public char getRepetitionSeparator() { return repetitionSeparator; }
	public char getEscapeChar() { return escapeChar; }
	public char getSubComponentSeparator() { return subComponentSeparator; }

	public String getMessageType() throws Hl7OutputException
	{
		try
		{
			// First repetition of field 9, first component; any missing part ends in the
			// noMessageType error.
			return getFieldsBySeq(9)[0].getComponent(1).getValue();
		}
		catch (Exception e)
		{
			throw new Hl7OutputException(null,
				"transform.msg.hl7.output.noMessageType");
		}
	}

	public String escape(String value)
	{
		// The escape character is replaced first so the sequences added by later steps are not
		// escaped again; with the defaults, a|b becomes a\F\b.
		value = replaceDelimiter(value, escapeChar, "" + escapeChar + 'E' + escapeChar);
		value = replaceDelimiter(value, fieldSeparator, "" + escapeChar + 'F' + escapeChar);
		value = replaceDelimiter(value, componentSeparator, "" + escapeChar + 'S' + escapeChar);
		value = replaceDelimiter(value, subComponentSeparator, "" + escapeChar + 'T' + escapeChar);
		value = replaceDelimiter(value, repetitionSeparator, "" + escapeChar + 'R' + escapeChar);
		return value;
	}

	private String replaceDelimiter(String value, char c, String esc)
	{
		int index = 0;
		do
		{
			index = value.indexOf(c, index);
			if (index != -1)
			{
				value = value.substring(0, index) + esc + value.substring(index+1);
				// Skips the three inserted characters, so a sequence that contains c itself, as
				// when escaping the escape character, is not scanned again.
				index += 3;
			}
		}
		while (index != -1);
		return value;
	}
}
