package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * <code>Hl7Segment</code> represents object for segment
 */
public class Hl7Segment implements Hl7Element {

    /**
     * Header
     */
    protected Hl7Header header;

    /**
     * Segment name
     */
    protected String name;

    /**
     * List of fields
     */
    protected List fields;

    /**
     * New line
     */
    public static final String NEWLINE = "\n";

    /**
     * Default Constructor
     */
    protected Hl7Segment() {
    }

    /**
     * Constructor
     * @param header Hl7Header
     * @param segment Segment node in Hl7Node type
     * @throws HL7OutputException
     */
    public Hl7Segment(Hl7Header header, Node segment) throws HL7OutputException {
        this();
        //parse into fields
        parse(header, segment);
    }

    /**
     * Parses the segments
     * @param header Hl7Header
     * @param segment node in Hl7Node
     * @throws HL7OutputException if error
     */
    protected final void parse(Hl7Header header, Node segment) throws HL7OutputException {
        // Hl7Header also calls this, passing itself as the header.
        this.header = header;
        this.name = segment.getNodeName();
        fields = new ArrayList();
        List list = HL7Toolkit.getChildren(segment);
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Node field = (Node)iter.next();
            String fieldName = field.getNodeName();
            try {
                //seen as xxx.yy
                int index = fieldName.lastIndexOf('.');
                // The suffix after the last dot must be an integer, as in "PID.3". "PID-1" has no
                // dot, so the whole name fails to parse and its children are used instead.
                String seq = fieldName.substring(index + 1);
                //fails for names that do not end in a number
                Integer.parseInt(seq);
            } catch (Exception ex) {
                //special case: field being of representation <aggr/rep_field><x.yy>
                //which is legal but bring asymmetric structure which prevents
                //further parsing by Hl7Cursor (based on such assumption)
                //i.e., <PID-1>
                //          <PID-1.1>1</PID-1.1>
                //      </>
                //     turn into
                //      <PID-1.1>1</PID-1.1>
                List cn = HL7Toolkit.getChildren(field);

                if (cn != null && cn.size() > 0) {
                    Iterator cni = cn.iterator();
                    while (cni.hasNext()) {
                        field = (Node)cni.next();
                        fields.add(new HL7Field(header, field));
                    }
                    continue;
                }
                // A field with a non-numeric name and no children cannot be placed.
                throw new HL7OutputException(null,
                                             "transform.msg.hl7.output.invalidField",
                                             new String[] {fieldName});
            }
            fields.add(new HL7Field(header, field));
        }
    }

    /**
     * String representation
     * @return text in Segment
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(name);
        Iterator iter = fields.iterator();
        //do full scan since some field might be empty
        int seq = 0;
        char separator = header.getFieldSeparator();
        while (iter.hasNext()) {
            HL7Field field = (HL7Field)iter.next();
            int oldSeq = seq;
            seq = field.getPosition();
            // One separator is written per position step. This assumes fields are ordered by
            // position. For example, fields at 1 and 4 in PID give "PID|a|||b".
            for (int i = oldSeq; i < seq; i++) {
                sb.append(separator);
            }
            //seq always gets larger
            if (this instanceof Hl7Header && seq == 1) {
                //we don't want "MSH|"
                seq = 2;
                // MSH-1 is the field separator itself, and the loop above already wrote it once.
                // Setting seq to 2 lets MSH-2 follow directly, so "MSH|^~\&|..." results.
                continue;
            } else if (this instanceof Hl7Header && seq == 2) {
                //nor MSH|^
            } else {
                // A second field at the same position is a repetition. It takes the repetition
                // separator instead of a field separator.
                if (oldSeq == seq) {
                    //we need repetition
                    sb.append(header.getRepetitionSeparator());
                }
            }
            sb.append(field.toString());
        }
        //trim trailing empty fields
        HL7Toolkit.trimSeparators(sb, separator);
        sb.append(NEWLINE);
        //even if all fields are blank
        //if it only has the segment name, then empty text is output
        String seg = sb.toString();
        // A segment with no separator left after trimming is dropped entirely, newline included.
        if (seg.indexOf(separator) == -1) {
            seg = "";
        }
        return seg;
    }

    /**
     * Gets name
     * @return the segment name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets List of fields
     * @return list of fields
     */
    public List getFields() {
        // This is the live list, not a copy.
        return fields;
    }

    /**
     * Gets fields by its sequence in SegmentDefinition
     * @param seq int
     * @return List of HL7Field
     */
    public HL7Field[] getFieldsBySeq(int seq) {
        // Returns an empty array, never null, when no field has that position.
        List list = new ArrayList();
        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            HL7Field field = (HL7Field)iter.next();
            if (field.getPosition() == seq) {
                list.add(field);
            }
        }
        return (HL7Field[])list.toArray(new HL7Field[0]);
    }

}
