/*
 * Holds one HL7 field value and splits it at the header's component separator into Components,
 * each of which splits itself at the subcomponent separator. HL7Toolkit.chopString calls
 * stringChip once for each piece, so components are filled in order during construction. The
 * one-argument constructor does no splitting and leaves the list empty; MessageHeader uses it for
 * MSH.1 and MSH.2. format prints the raw value and then the components when there is more than
 * one.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Representation of an HL7 Field.  An HL7 Field is a lower-level
 * part of an HL7 Segment.
 */
public class ParsedField implements ParsedNode, HL7StringChoppingCallback {

    /**
     * Null when the one-argument constructor is used.
     */
    private MessageHeader header;
    private String        value;
    private List          components;


    // ----------------------------------------------------------

    /**
     * Constructor
     * @param field the field value
     */
    public ParsedField(MessageHeader header, String field) {
        this.header     = header;
        this.value      = field;
        // The list must exist before chopString, because chopString's stringChip callbacks add to
        // it during the call.
        this.components = new ArrayList();

        HL7Toolkit.chopString(field,
            header.getComponentSeparator(),
            this);

    }


    // ----------------------------------------------------------

    public ParsedField(String field) {
        this.value      = field;
        this.components = new ArrayList();
    }


    /**
     * Chip the string into components
     */
    public void stringChip(String component) {
        // Each component is built with this field's header, so it splits at that header's
        // subcomponent separator.
        components.add(new Component(header, component));
    }


    // ----------------------------------------------------------

    /**
     * Accessor
     * @return the raw field value
     */
    public String getValue() { return value; }


    // ----------------------------------------------------------

    /**
     * Accessor
     * @return the list of components
     */
    public List getComponents() { return components; }


    // ----------------------------------------------------------

    public String toString() {
        return(format(0));
    }

    public String format(int indent) {

        String ind = HL7Toolkit.makeIndent(indent);
        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("Field: ").append(value);
        // With a single component, only the field's own line is printed.
        if (components.size() > 1) {
            Iterator iter = components.iterator();
            while (iter.hasNext()) {
                Component component = (Component)iter.next();
                sb.append("\n").append(component.format(indent + 1));
            }
        }

        return sb.toString();
    }


    // ----------------------------------------------------------

}
