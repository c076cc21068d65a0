/*
 * Renders one component node of an HL7 message as text. It builds a Subcomponent for each child
 * node and takes its own position from the number after the last dot of the node name. The shared
 * Hl7OutputFormat supplies the subcomponent separator and the escaping that toString uses, either
 * to join subcomponents in their numbered slots or to write the node's own text.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class Hl7Component {

    private Hl7OutputFormat context;
    private String name;
    private String baseName;
    private int sequence;
    private String value;
    private List subcomponents;

    public Hl7Component(Hl7OutputFormat context,
                        Node component)
        throws Hl7OutputException {
        this.context = context;
        subcomponents = new ArrayList();
        List children = EdiSegmentUtil.getChildNodes(component);
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Node c = (Node)iter.next();
            subcomponents.add(new Subcomponent(context, c));
        }
        name = component.getNodeName();
        // For "PID.5.1" the base name is "PID.5" and the sequence is 1. A name without a dot fails
        // because lastIndexOf gives -1 and substring(0, -1) throws. A non-numeric suffix fails
        // parseInt. Both cases are reported as invalidComponent, and the subcomponents are already
        // built by then.
        try {
            int index = name.lastIndexOf('.');
            String number = name.substring(index + 1);
            sequence = Integer.parseInt(number);
            baseName = name.substring(0, index);
        }
        catch (Exception ex) {
            throw new Hl7OutputException(null, "transform.msg.hl7.output.invalidComponent", new String[] {name});
        }
        value = EdiSegmentUtil.getNodeText(component);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (hasSubcomponents()) {
            Iterator iter = subcomponents.iterator();
            // Positions start at 1, and each subcomponent adds one separator per slot it skips.
            // Indexes 1 and 3 with values a and c give a, two separators, then c. Indexes must
            // ascend: an index lower than the one before adds no separator.
            int sequence = 1;
            char s = context.getSubComponentSeparator();
            while (iter.hasNext()) {
                Subcomponent subcomponent = (Subcomponent)iter.next();
                int oldSeq = sequence;
                sequence = subcomponent.getIndex();
                for (int n = oldSeq; n < sequence; n++) {
                    sb.append(s);
                }
                sb.append(subcomponent.toString());
            }
            EdiSegmentUtil.trimTrailing(sb, s);
        }
        else if (value == null) {
            return "";
        } else if (value.equals("")) {
            // An empty value is written as two double quotes rather than nothing, which keeps it
            // apart from a null value, which yields an empty string.
            sb.append("\"\"");
        } else {
            sb.append(context.escape(value));
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getBaseName() {
        return baseName;
    }

    public int getSequence() {
        return sequence;
    }

    public String getValue() {
        return value;
    }

    public boolean hasSubcomponents() {
        return subcomponents.size() > 0;
    }

    public List getSubcomponents() {
        return subcomponents;
    }

    /**
     * Linear search by index. On duplicate indexes the first match wins, and null means no
     * subcomponent holds that index.
     */
    public Subcomponent getSubcomponent(int sequence) {
        Iterator iter = subcomponents.iterator();
        while (iter.hasNext()) {
            Subcomponent subcomponent = (Subcomponent)iter.next();
            if (subcomponent.getIndex() == sequence) {
                return subcomponent;
            }
        }
        return null;
    }

}
