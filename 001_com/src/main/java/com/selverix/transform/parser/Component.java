package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Representation of an HL7 Component.  An HL7 Component corresponds
 * to an attribute of an HL7 message Field, if the Field is split
 * into multiple regions of data by component separators.
 */
public class Component implements HL7StringChoppingCallback {

    private MessageHeader header;
    private String        value;
    private List          subcomponents;

    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param component the component value
     */
    public Component(MessageHeader header, String component) {

        // The header supplies the subcomponent separator; chopString calls stringChip once per
        // piece.
        this.header   = header;
        this.value    = component;

        subcomponents = new ArrayList();
        HL7Toolkit.chopString(component,
            header.getSubcomponentSeparator(),
            this);

    }


    // ----------------------------------------------------------

    public Component(String component) {

        // No header is kept and nothing is split. The subcomponent list stays empty.
        this.value    = component;
        subcomponents = new ArrayList();

    }


    /**
     * Chip the string into subcomponents
     */
    public void stringChip(String subcomponent) {
        // Pieces are appended in the order chopString hands them over.
        subcomponents.add(new Subcomponent(subcomponent));
    }


    // ----------------------------------------------------------

    /**
     * Accessor
     *
     * @return the raw field value
     */
    public String getValue()  { return value; }


    // ----------------------------------------------------------

    /**
     * Accessor
     *
     * @return the list of subcomponents
     */
    public List getSubcomponents()    { return subcomponents; }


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

        String ind = HL7Toolkit.makeIndent(indent);
        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("Component: ").append(value);

        // A single subcomponent would only repeat the component value, so the list is printed only
        // when there are two or more.
        if (subcomponents.size() > 1) {
            Iterator iter = subcomponents.iterator();
            while (iter.hasNext()) {
                Subcomponent subcomponent = (Subcomponent)iter.next();
                sb.append("\n").append(subcomponent.format(indent + 1));
            }
        }

        return sb.toString();
    }


    // ----------------------------------------------------------

}
