/*
 * Reads one HL7 message from the parser. The constructor takes an MSH line as the header, then
 * turns each following line into a Segment until input ends or a line starts with MSH, BTS, BHS or
 * FTS. Lines are looked at with peekLine and consumed only through discardPeek, so the line that
 * stops the loop is left for the next reader. The header is kept apart from the body segments;
 * getAllSegments and format put it back in front.
 */
package com.selverix.transform.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Representation of an HL7 message.
 */
public class HL7Message {

    private MessageHeader header;
    private List          segments;

    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @throws IOException if reading from parser fails
     */
    public HL7Message(HL7Parser parser) throws IOException, HL7ParseException {

        String segment = parser.peekLine();
        if (segment != null) {
            if (segment.startsWith("MSH")) {
                parser.discardPeek();
                header = new MessageHeader(segment);
            }
        }

        // Empty input, or a first line that is not MSH, leaves header null and throws NO_MSH; the
        // null level becomes FATAL_ERROR in HL7ParseException.
        if (header == null) {
            throw new HL7ParseException(null, HL7ParseException.NO_MSH);
        }

        segments = new ArrayList();
        // A stop line is only peeked, never discarded. For input "MSH…, PID…, MSH…", this message
        // keeps PID and leaves the second MSH for the next message.
        while (true) {

            segment = parser.peekLine();
            if (segment == null) {
                break;
            }
            else if (segment.startsWith("MSH")
                || segment.startsWith("BTS")
                || segment.startsWith("BHS")
                || segment.startsWith("FTS")) {
                break;
            }

            parser.discardPeek();
            // Every body segment is split with the separators found in this message's own header.
            segments.add(new Segment(header, segment));
        }

    }


    // ----------------------------------------------------------

    /**
     * Accessor
     *
     * @return header segment
     */
    public MessageHeader getHeader()    { return header; }


    // ----------------------------------------------------------

    /**
     * Accessor
     *
     * @return list consisting of all messages, including the header.
     */
    public List getAllSegments() {

        // A new list is built on each call, sized for the header plus the body. Adding to it or
        // removing from it leaves the message's own segment list unchanged.
        List allSegments = new ArrayList(segments.size() + 1);
        allSegments.add(header);
        allSegments.addAll(segments);
        return(allSegments);

    }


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

        StringBuffer sb = new StringBuffer();
        // No null check is needed because the constructor throws whenever no header was read.
        sb.append("\n").append(header.format(indent));

        Iterator iter = segments.iterator();
        while (iter.hasNext()) {
            Segment segment = (Segment)iter.next();
            sb.append("\n").append(segment.format(indent));
        }

        return sb.toString();
    }


    // ----------------------------------------------------------

}
