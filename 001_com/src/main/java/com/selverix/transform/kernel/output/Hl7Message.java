package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Represents a complete HL7 Message
 */
public class Hl7Message extends HL7Group {
    /**
     * Name
     */
    private String name3;
    /**
     * Header
     */
    private Hl7Header header3;
    /**
     * List of segments
     */
    private List segments;

    /**
     * Constructor
     *
     * @param message Hl7Node
     * @throws HL7OutputException
     */
    public Hl7Message(Node message) throws HL7OutputException {
        this.name3 = message.getNodeName();
        List list = HL7Toolkit.getChildren(message);
        Iterator iter = list.iterator();
        header3 = null;
        if (iter.hasNext()) {
            Node msh3 = (Node)iter.next();
            String name = msh3.getNodeName();
            // The first child must be MSH. An empty message or any other first child raises
            // noHeader.
            if (name.equals("MSH")) {
                header3 = new Hl7Header(msh3);
            }
        }
        if (header3 == null) {
            throw new HL7OutputException(null, "transform.msg.hl7.output.noHeader",
                                         new String[] {"MSH"});
        }
        segments = new ArrayList();
        while (iter.hasNext()) {
            Node segment = (Node)iter.next();
            String segName = segment.getNodeName();
            // Three-letter names are segments and anything else is a group. All of them share
            // header3, so its separators apply throughout.
            if (segName.length() == 3) {
                segments.add(new Hl7Segment(header3, segment));
            } else {
                segments.add(new HL7Group(header3, segment));
            }
        }
    }

    /**
     * Gets Name
     *
     * @return String
     */
    public String getName() {
        return name3;
    }

    /**
     * Gets header
     *
     * @return Hl7Header
     */
    public Hl7Header getHeader() {
        return header3;
    }

    /**
     * Gets List of segments including header
     */
    public List getSegments() {
        // A new list is built on every call, with the header at index 0. Cursor indexes count it,
        // and changing the list leaves the message untouched.
        List result = new ArrayList(segments.size() + 1);
        result.add(header3);
        result.addAll(segments);
        return result;
    }

    /**
     * String representation
     *
     * @return String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator iter = getSegments().iterator();
        while (iter.hasNext()) {
            Hl7Element pan = (Hl7Element)iter.next();
            // Nothing is added between elements; each segment's text ends with its own newline.
            sb.append(pan.toString());
        }
        return sb.toString();
    }

}
