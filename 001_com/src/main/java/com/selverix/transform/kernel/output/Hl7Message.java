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
    private String messageName;
    /**
     * Header
     */
    private Hl7Header messageHeader;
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
        this.messageName = message.getNodeName();
        List list = HL7Toolkit.getChildren(message);
        Iterator iter = list.iterator();
        messageHeader = null;
        if (iter.hasNext()) {
            Node msh = (Node)iter.next();
            String name = msh.getNodeName();
            // The first child must be MSH. An empty message or any other first child raises
            // noHeader.
            if (name.equals("MSH")) {
                messageHeader = new Hl7Header(msh);
            }
        }
        if (messageHeader == null) {
            throw new HL7OutputException(null, "transform.msg.hl7.output.noHeader",
                                         new String[] {"MSH"});
        }
        segments = new ArrayList();
        while (iter.hasNext()) {
            Node segment = (Node)iter.next();
            String segName = segment.getNodeName();
            // Three-letter names are segments and anything else is a group. All of them share
            // messageHeader, so its separators apply throughout.
            if (segName.length() == 3) {
                segments.add(new Hl7Segment(messageHeader, segment));
            } else {
                segments.add(new HL7Group(messageHeader, segment));
            }
        }
    }

    /**
     * Gets Name
     *
     * @return String
     */
    public String getName() {
        return messageName;
    }

    /**
     * Gets header
     *
     * @return Hl7Header
     */
    public Hl7Header getHeader() {
        return messageHeader;
    }

    /**
     * Gets List of segments including header
     */
    public List getSegments() {
        // A new list is built on every call, with the header at index 0. Cursor indexes count it,
        // and changing the list leaves the message untouched.
        List result = new ArrayList(segments.size() + 1);
        result.add(messageHeader);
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
