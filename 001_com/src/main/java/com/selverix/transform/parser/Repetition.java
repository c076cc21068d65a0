package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Representation of an HL7 Field Repetition.  There may be multiple
 * repetitions of any HL7 Field.  Each occurence of a Field after
 * the first is handled as a Repetition.
 */
public class Repetition implements ParsedNode, HL7StringChoppingCallback {

    private MessageHeader header;
    private String        value;
    private List          fields;


    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param repetition the repetition value
     */
    public Repetition(MessageHeader header, String repetition) {

        // Every occurrence, the first included, becomes one ParsedField in fields, e.g. "A~B" gives two
        // fields, "A" and "B".
        this.header = header;
        this.value  = repetition;
        this.fields = new ArrayList();
        HL7Toolkit.chopString(repetition,
            header.getRepetitionSeparator(),
            this);

    }


    /**
     * Chip the string into fields
     */
    public void stringChip(String field) {
        // Each occurrence is further split into components by ParsedField.
        fields.add(new ParsedField(header, field));
    }


    // ----------------------------------------------------------

    /**
     * Accessor
     *
     * @return the raw field value
     */
    public String getValue()  { return value;  }


    // ----------------------------------------------------------

    /**
     * Accessor
     *
     * @return the list of fields
     */
    public List getFields()       { return fields; }


    // ----------------------------------------------------------

    public String toString() {
        return(format(0));
    }


    // ----------------------------------------------------------

    /**
     * Return a string representation of the object.
     *
     * @param indent indentation level
     * @return a string representation of the object
     */
    public String format(int indent)  {

        String        ind = HL7Toolkit.makeIndent(indent);
        StringBuffer  sb  = new StringBuffer();

        sb.append(ind).append("Repetition: ").append(value);
        // Unlike ParsedField, each occurrence is always listed, even when there is only one.
        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            ParsedField field = (ParsedField)iter.next();
            sb.append("\n").append(field.format(indent + 1));
        }

        return sb.toString();
    }


    // ----------------------------------------------------------

}
