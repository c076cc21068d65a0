package com.selverix.transform.parser;

/**
 * Representation of an HL7 header segment.  The header segment is
 * included at the beginning of every HL7 message and provides descriptive
 * information about the message type. Additionally, the header segment
 * defines key separator characters to be used to create other segments
 * of HL7 message.
 */
public class MessageHeader extends Segment {

    /**
     * Defaults, kept for any encoding character the header text does not supply and for the
     * no-argument constructor.
     */
    public static final char FIELD_SEPARATOR          = '|';
    public static final char COMPONENT_SEPARATOR      = '^';
    public static final char REPETITION_SEPARATOR     = '~';
    public static final char ESCAPE_CHARACTER         = '\\';
    public static final char SUBCOMPONENT_SEPARATOR   = '&';

    private char fieldSeparator         = FIELD_SEPARATOR;
    private char componentSeparator     = COMPONENT_SEPARATOR;
    private char repetitionSeparator    = REPETITION_SEPARATOR;
    private char escapeCharacter        = ESCAPE_CHARACTER;
    private char subcomponentSeparator  = SUBCOMPONENT_SEPARATOR;


    // ----------------------------------------------------------

    public MessageHeader() {
    }


    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param header the raw segment header data
     */
    public MessageHeader(String header) throws HL7ParseException {

        // Index 3 is the character right after the three-letter segment id, e.g. the '|' in
        // "MSH|".
        int posFieldSeparator = 3;

        // OBSERVE THE POSITIONS OF THE SEPARATORS AND
        // ADJUST TO PLACE THE DISCOVERED VALUES THROUGHOUT
        // THE REST OF THE MESSAGE.

        fieldSeparator = header.charAt(posFieldSeparator);

        // Offset from the field separator to the next unread character. It ends as 1 plus the
        // number of encoding characters read.
        int separatorsReadingSoFar = 1;
        try {

            // Each encoding character is optional. Once the field separator is met, every later
            // check sees the same character, so the rest keep their defaults. For example
            // "MSH|^~|" sets only the component and repetition separators.
            char c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
            if (c != fieldSeparator) {
                componentSeparator = c;
                separatorsReadingSoFar += 1;
            }

            c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
            if (c != fieldSeparator) {
                repetitionSeparator = c;
                separatorsReadingSoFar += 1;
            }

            c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
            if (c != fieldSeparator) {
                escapeCharacter     = c;
                separatorsReadingSoFar += 1;
            }

            c = header.charAt(posFieldSeparator + separatorsReadingSoFar);
            if (c != fieldSeparator) {
                subcomponentSeparator  = c;
                separatorsReadingSoFar += 1;
            }

        }
        catch (StringIndexOutOfBoundsException ignored) {
        }

        // Strip the encoding characters from the segment data.
        // The MSH fields become:
        //    MSH.1 field separator
        //    MSH.2 encoding characters
        //    MSH.3 onwards as expected

        String segmentText = header.substring(0, posFieldSeparator)
            .concat(header.substring(posFieldSeparator + separatorsReadingSoFar));
        // Must follow the separator detection, since parse splits with this header's own
        // separators. Example: "MSH|^~\&|APP|..." becomes "MSH|APP|...", with an offset of 5.
        parse(this, segmentText);


        // Add in the discovered field separator and separator
        // characters.

        fields.add(0, new ParsedField(header.substring(posFieldSeparator, posFieldSeparator + 1)));
        // MSH.1 and MSH.2 are rebuilt from the raw text with the header-less ParsedField, so the
        // encoding characters are not split at the component separator.
        fields.add(1, new ParsedField(header.substring(posFieldSeparator + 1, posFieldSeparator + separatorsReadingSoFar)));

    }


    // ----------------------------------------------------------

    public char getFieldSeparator()          { return fieldSeparator; }
    public char getComponentSeparator()      { return componentSeparator; }
    public char getRepetitionSeparator()     { return repetitionSeparator; }
    public char getEscapeCharacter()         { return escapeCharacter; }
    public char getSubcomponentSeparator()   { return subcomponentSeparator; }


    public String getMessageType() throws HL7ParseException {

        try {
            // With MSH.1 and MSH.2 inserted, index 8 is MSH.9. Any failure, such as too few fields
            // or a repeating MSH.9 that is a Repetition and fails the cast, raises
            // NO_MESSAGE_TYPE.
            return ((Component)((ParsedField)fields.get(8))
                .getComponents()
                .get(0))
                .getValue();
        }
        catch (Exception ex) {
            throw new HL7ParseException(null, HL7ParseException.NO_MESSAGE_TYPE);
        }

    }


    // ----------------------------------------------------------

}
