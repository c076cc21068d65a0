package com.selverix.transform.kernel.output;

import org.w3c.dom.Node;

/**
 * <code>Hl7Header</code> represents header Segment
 */
public class Hl7Header extends Hl7Segment {

    /**
     * default FIELD_SEP
     */
    public static final char FIELD_SEP = '|';

    /**
     * default comp separator
     */
    public static final char COMP_SEP = '^';

    /**
     * default REP Separator
     */
    public static final char REP_SEP = '~';

    /**
     * default ESC separator
     */
    public static final char ESC_CHAR = '\\';

    /**
     * default SUB separator
     */
    public static final char SUB_SEP = '&';

    //set on Segment MSH-1 and MSH-2
    /**
     * default |
     */
    private char fieldSep = FIELD_SEP;

    /**
     * default ^
     */
    private char compSep = COMP_SEP;

    /**
     * default ~
     */
    private char repSep = REP_SEP;

    /**
     * default \
     */
    private char escChar = ESC_CHAR;

    /**
     * default SUB_SEP
     */
    private char subSep = SUB_SEP;


    /**
     * Constructor
     */
    public Hl7Header() {
    }

    /**
     * Constructor
     *
     * @param header Header node in Hl7Node type
     * @throws HL7OutputException
     */
    public Hl7Header(Node header) throws HL7OutputException {
        this();
        //parse into fields
        parse(this, header);
        String comps = null;
        try {
            // MSH-1 must be the first field, sit at position 1 and hold exactly one character.
            // Anything else raises the header1 error.
            HL7Field sep = (HL7Field)super.fields.get(0);
            if (sep.getPosition() != 1) {
                throw new Exception();
            }
            String sepTxt = sep.getText();
            if (sepTxt.length() != 1) {
                throw new Exception();
            }
            fieldSep = sepTxt.charAt(0);
        } catch (Exception ex) {
            throw new HL7OutputException(null, "transform.msg.hl7.output.header1",
                                         new String[] { super.name });
        }
        try {
            //the rest 4
            try {
                // If the second field is absent or not at position 2, comps stays null.
                HL7Field comp = (HL7Field)super.fields.get(1);
                if (comp.getPosition() != 2) {
                    throw new Exception();
                }
                comps = comp.getText();
            } catch (Exception ex) {
            }
            // MSH-2 may hold at most four characters.
            if (comps != null && comps.length() > 4) {
                throw new Exception();
            }
            // Only the characters present replace the defaults. For example, "^~" sets the
            // component and repetition separators, while escape and subcomponent stay '\\' and
            // '&'. An empty MSH-2 keeps all defaults. A null comps throws a NullPointerException
            // here, which the outer catch turns into the header2 error.
            try {
                compSep = comps.charAt(0);
                repSep = comps.charAt(1);
                escChar = comps.charAt(2);
                subSep = comps.charAt(3);
            } catch (StringIndexOutOfBoundsException soe) {
                //OK
            }
        } catch (Exception ex) {
            throw new HL7OutputException(null, "transform.msg.hl7.output.header2",
                                         new String[] { super.name });
        }
    }

    /**
     * Gets field separator
     *
     * @return field separator
     */
    public char getFieldSeparator() {
        return fieldSep;
    }

    /**
     * Gets comp separator
     *
     * @return comp separator
     */
    public char getComponentSeparator() {
        return compSep;
    }

    /**
     * gets repSep
     *
     * @return repSep
     */
    public char getRepetitionSeparator() {
        return repSep;
    }

    /**
     * gets escChar
     *
     * @return escChar
     */
    public char getEscapeChar() {
        return escChar;
    }

    /**
     * gets subSep
     *
     * @return subSep
     */
    public char getSubcomponentSeparator() {
        return subSep;
    }

    /**
     * Gets Msg type
     *
     * @return msg type
     * @throws HL7OutputException
     */
    public String getMessageType() throws HL7OutputException {
        //MSH-9
        try {
            // Reads component 1 of the first MSH-9 repetition. Any failure, such as a missing
            // field, becomes noMessageType.
            return this.getFieldsBySeq(9)[0].getComponent(1).getText();
        } catch (Exception ex) {
            throw new HL7OutputException(null, "transform.msg.hl7.output.noMessageType");
        }
    }

    /**
     * Encodes
     *
     * @param text text
     * @return converted text
     */
    public String encode(String text) {
        //see what are in text and replace with pre-defined escape sequences
        text = replaceChar(text, escChar, escChar + "E" + escChar);
        text = replaceChar(text, fieldSep, escChar + "F" + escChar);
        // Each separator becomes escape + letter + escape. With the defaults, "a|b^c" becomes
        // "a\F\b\S\c".
        text = replaceChar(text, compSep, escChar + "S" + escChar);
        text = replaceChar(text, subSep, escChar + "T" + escChar);
        text = replaceChar(text, repSep, escChar + "R" + escChar);
        return text;
    }

    /**
     * Replaces character
     *
     * @param text text before character replace
     * @param ch character
     * @param esc EscChar
     * @return String variable
     */
    private String replaceChar(String text, char ch, String esc) {
        int index = 0;
        do {
            index = text.indexOf(ch, index);
            if (index != -1) {
                text = text.substring(0, index) + esc +
                    text.substring(index + 1);
                // Skips past the inserted sequence so its characters are not scanned again. This
                // relies on esc being exactly three characters. For example, "a^b^c" becomes
                // "a\S\b\S\c".
                index += 3;
            }
        } while (index != -1);
        return text;
    }
}
