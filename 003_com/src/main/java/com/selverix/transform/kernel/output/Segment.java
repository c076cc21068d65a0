/*
 * Models one HL7 segment built from a DOM node whose children are fields. A child whose name ends
 * in a number after its last '.' becomes one Hl7Field. Any other child is a wrapper, and each of
 * its own children becomes a field. toString rebuilds the segment line, placing field separators
 * by field position and repetition separators for repeated positions. It gives special treatment
 * to positions 1 and 2 when the segment is an Hl7OutputFormat.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class Segment implements Section {

    protected Hl7OutputFormat owner;

    protected String segmentName;

    protected List fields;

    /**
     * Static and shared by every segment; it is appended to each rendered line.
     */
    public static String lineSeparator = "\n";

    /**
     * Lets subclasses call parseFields themselves.
     */
    protected Segment() {
    }

    public Segment(Hl7OutputFormat owner, Node segment) throws Hl7OutputException {
        parseFields( owner, segment );
    }

    protected void parseFields(Hl7OutputFormat owner, Node segment) throws Hl7OutputException {
        this.owner = owner;
        segmentName = segment.getNodeName();

        fields = new ArrayList();
        List children = EdiSegmentUtil.getChildNodes( segment );
        Iterator iter = children.iterator();

        while(iter.hasNext()) {
            Node field = (Node)iter.next();
            String name = field.getNodeName();
            try {
                // For example, "PID.3" yields "3", which parses, so the node is one field. A name
                // with no '.' is parsed whole.
                int index = name.lastIndexOf('.');
                String number = name.substring(index + 1);

                Integer.parseInt(number);

            } catch (NumberFormatException ex) {
                List cn = EdiSegmentUtil.getChildNodes( field );
                if (cn != null && cn.size() > 0) {
                    Iterator _iter = cn.iterator();
                    while (_iter.hasNext()) {
                        field = (Node)_iter.next();
                        fields.add(new Hl7Field(owner, field));
                    }

                } else {
                    // A wrapper with no children has nothing to add, so it is reported as an
                    // invalid field.
                    throw new Hl7OutputException(null, "transform.msg.hl7.output.invalidField", new String[]{name});
                }
                continue;
            }

            fields.add(new Hl7Field(owner, field));
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer( segmentName );

        Iterator iter = fields.iterator();

        // seq holds the previous field's position, and one separator is added for each step of
        // gap. For example, fields at positions 1 and 3 with values a and c give "PID|a||c" when
        // the separator is '|'.
        int seq = 0;
        int oldSeq;

        char s = owner.getFieldSeparator();

        while(iter.hasNext()) {
            Hl7Field field = (Hl7Field)iter.next();
            oldSeq = seq;
            seq = field.getPosition();

            for ( int n = oldSeq; n < seq; n++ ) {
                sb.append( s );
            }

            // In an Hl7OutputFormat, the separator written for the gap from 0 to 1 stands for
            // field 1 itself, so its value is not appended. Setting seq to 2 makes the field at
            // position 2 follow with no extra separator and no repetition separator.
            if (this instanceof Hl7OutputFormat && seq == 1) {
                seq = 2;  //to deal with MSH-2
            } else {
                // A field at the same position as the one before is a repetition, so the
                // repetition separator goes between the two values.
                if (!(this instanceof Hl7OutputFormat && seq == 2) && (oldSeq == seq)) {
                    sb.append( owner.getRepetitionSeparator() );
                }
                sb.append(field.toString());
            }
        }

        EdiSegmentUtil.trimTrailing( sb, s );

        sb.append( lineSeparator );

        String seg = sb.toString();

        // A line with no field separator left holds only the segment name, and is rendered as an
        // empty string.
        if ( seg.indexOf( s ) == -1 ) {
            seg = "";
        }

        return seg;
    }

    public String describe() {
        return segmentName;
    }

    public List getFields() {
        return fields;
    }

    /**
     * Returns the matching fields in list order; repeats give several, and an unused position
     * gives an empty array.
     */
    public Hl7Field[] getFieldsBySeq(int seq) {
        List list = new ArrayList();
        Iterator iter = fields.iterator();

        while(iter.hasNext()) {
            Hl7Field field = (Hl7Field)iter.next();

            if ( field.getPosition() == seq ) {
                list.add( field );
            }
        }

        return (Hl7Field[])list.toArray( new Hl7Field[0] );
    }
}
