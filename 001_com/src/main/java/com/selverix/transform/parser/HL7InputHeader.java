/*
 * Reads the separator characters from a header line and keeps them for splitting every segment
 * parsed with this header. The field separator is the character after the three-letter tag,
 * followed by up to four encoding characters. Any character not given keeps its common default,
 * and the no-argument constructor keeps all defaults for tails that have no header. getType reads
 * the message type from the parsed fields.
 */
package com.selverix.transform.parser;

public class HL7InputHeader extends HL7InputSegment
{
	/* common field separator */
	public static final char FIELD_SEPARATOR = '|';

	/* common component separator */
	public static final char COMPONENT_SEPARATOR = '^';

	/* common repetition separator */
	public static final char REPETITION_SEPARATOR = '~';

	/* common escape character */
	public static final char ESCAPE_CHARACTER = '\\';

	/* common subcomponent separator */
	public static final char SUBCOMPONENT_SEPARATOR = '&';

	/* field separator */
	private char fieldSeparator = FIELD_SEPARATOR;

	/* component separator */
	private char componentSeparator = COMPONENT_SEPARATOR;

	/* repetition separator */
	private char repetitionSeparator = REPETITION_SEPARATOR;

	/* escape character */
	private char escapeCharacter = ESCAPE_CHARACTER;

	/* subcomponent separator */
	private char subcomponentSeparator = SUBCOMPONENT_SEPARATOR;

	/* default constructor */
	public HL7InputHeader()
	{
	}

	/* contructor which reads header from message */
	public HL7InputHeader(String header) throws HL7InputException
	{
		// The line needs at least four characters: charAt(3) sits outside the try, so a shorter
		// line throws StringIndexOutOfBoundsException.
		int posFieldSeparator = 3;
		fieldSeparator = header.charAt(posFieldSeparator);
		int separatorsReadingSoFar = 1;
		// A line that ends inside the encoding characters keeps the defaults for the characters
		// not reached.
		try
{
			char c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
			// Each check reads the character after those accepted so far. Once one equals the
			// field separator the index stops moving, so the remaining checks see that same
			// character and keep their defaults. For MSH|^~|X, '^' and '~' are taken, escape and
			// subcomponent stay at their defaults, and separatorsReadingSoFar ends at 3.
			if (c != fieldSeparator)
			{
				componentSeparator = c;
				separatorsReadingSoFar++;
			}
			c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
			if (c != fieldSeparator)
			{
				repetitionSeparator = c;
				separatorsReadingSoFar++;
			}
			c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
			if (c != fieldSeparator)
			{
				escapeCharacter = c;
				separatorsReadingSoFar++;
			}
			c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
			if (c != fieldSeparator)
			{
				subcomponentSeparator = c;
				separatorsReadingSoFar++;
			}
		}
		catch (StringIndexOutOfBoundsException e)
		{
		}
		// The separator run is cut out before init parses the line, so init never sees the
		// encoding characters. For MSH|^~|X, remaining is MSH|X.
		String remaining = header.substring(0, posFieldSeparator).concat(
				header.substring(posFieldSeparator + separatorsReadingSoFar));
		init(this, remaining);
		// The field separator and the encoding characters are then put back as the first two
		// fields, raw and unsplit. For MSH|^~|X they are | and ^~.
		fields.add(0, new HL7InputField(header.substring(posFieldSeparator, posFieldSeparator + 1)));
		fields
				.add(1, new HL7InputField(header.substring(posFieldSeparator + 1, posFieldSeparator + separatorsReadingSoFar)));
	}

	public char getFieldSeparator()
	{
		return fieldSeparator;
	}

	public char getComponentSeparator()
	{
		return componentSeparator;
	}

	public char getRepetitionSeparator()
	{
		return repetitionSeparator;
	}

	public char getEscapeCharacter()
	{
		return escapeCharacter;
	}

	public char getSubcomponentSeparator()
	{
		return subcomponentSeparator;
	}

	public String getType() throws HL7InputException
	{
		// Any failure, such as fewer than nine fields, an empty component list or a repetition at
		// index 8, becomes HL7_INPUT_NO_MESSAGE_TYPE.
		try
		{
			return ((HL7InputComponent) ((HL7InputField) fields.get(8)).getComponents().get(0)).getComponent();
		}
		catch (Exception e)
		{
			// no message type field
			throw new HL7InputException(null, HL7InputException.HL7_INPUT_NO_MESSAGE_TYPE);
		}
	}
}
