package com.selverix.transform.parser;

import com.selverix.transform.util.HL7Toolkit;

/**
 * Representation of an HL7 Subcomponent.  An HL7 Subcomponent corresponds
 * to an attribute of an HL7 Component, if the Component is split
 * into multiple regions of data by subcomponent separators.
 */
public class Subcomponent {

    private String value;

    // ----------------------------------------------------------

    /**
     * Constructor
     *
     * @param subcomponent the subcomponent value
     */
    public Subcomponent(String subcomponent) {
        // Leaf of the tree. The value is kept as given, with no further splitting.
        value = subcomponent;
    }


    // ----------------------------------------------------------

    /**
     * Accessor
     *
     * @return the raw field value
     */
    public String getValue()  { return value; }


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
        // No children, so the output is always a single line.
        sb.append(ind).append("Subcomponent: ").append(value);

        return sb.toString();
    }


    // ----------------------------------------------------------

}
