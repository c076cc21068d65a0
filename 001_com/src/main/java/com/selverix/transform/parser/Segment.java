package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Representation of an HL7 Segment.  An HL7 message is composed
 * of a sequence of text Segments that include the header segment
 * and other data segments.  A segment is composed of multiple
 * Fields.
 */
public class Segment implements HL7StringChoppingCallback {

    private MessageHeader header;
    protected String      data;
    protected String      segmentId;
    protected List        fields;


    // ----------------------------------------------------------

    protected Segment() {
    }


    // ----------------------------------------------------------

    /**
     * Constructor
     * @param segment the segment text
     */
    public Segment(MessageHeader header, String segment) throws HL7ParseException {

        // Parsing is in parse() so MessageHeader can run it on itself once its separators are
        // known.
        parse(header, segment);

    }


    protected final void parse(MessageHeader header, String segment)
        throws HL7ParseException {


        // Must be set before chopString, because stringChip reads the repetition separator from
        // it.
        this.header = header;

        char s = header.getFieldSeparator();
        // The id is the text before the first field separator, e.g. "PID|1|x" gives id "PID" and
        // data "1|x". Without a separator the whole text is the id and data is empty.
        int i = segment.indexOf(s);
        if (i == -1) {
            this.segmentId = segment;
            this.data = "";
        }
        else {
            this.segmentId = segment.substring(0, i);
            this.data = segment.substring(i + 1);
        }

        this.fields = new ArrayList();
        HL7Toolkit.chopString(data, s, this);

    }

    /**
     * Chip the string into fields
     */
    public void stringChip(String field) {

        ParsedNode node;
        // A field containing the repetition separator becomes a Repetition, so a field's element
        // type depends on its content. A null field becomes a ParsedField.
        if (field != null &&
            field.indexOf(header.getRepetitionSeparator()) != -1) {
            node = new Repetition(header, field);
        }
        else {
            node = new ParsedField(header, field);
        }

        fields.add(node);

    }


    // ----------------------------------------------------------

    /**
     * Accessor
     * @return the segment identifier
     */
    public String getSegmentId() { return segmentId; }


    // ----------------------------------------------------------

    /**
     * Accessor
     * @return the list of fields
     */
    public List getFields() { return fields; }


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
    public String format(int indent) {

        String        ind = HL7Toolkit.makeIndent(indent);
        StringBuffer  sb  = new StringBuffer();

        sb.append(ind).append("SegmentID: ").append(segmentId).append("\r\n");
        sb.append(ind).append("Segment: ").append(data);

        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            ParsedNode node = (ParsedNode)iter.next();
            sb.append("\n").append(node.format(indent + 1));
        }

        return sb.toString();
    }


    // ----------------------------------------------------------

}
