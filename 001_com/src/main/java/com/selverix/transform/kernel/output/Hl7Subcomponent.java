package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import org.w3c.dom.Node;

/**
 * <code>Hl7Subcomponent</code> represents Subcomponent object,
 * a subcomponent is represented by xxx.h (h being a short int)
 */
public class Hl7Subcomponent {
    /**
     * HL7Header
     */
    private Hl7Header header;
    /**
     * Subcompornent name
     */
    private String name;
    /**
     * Parent name
     */
    private String parentName;
    /**
     * Subcompornent index
     */
    private int index;
    /**
     * Subcompornent text
     */
    private String text;

    /**
     * Constructor
     *
     * @param header HL7Header
     * @param subcomponent Node
     * @throws HL7OutputException if get subcomponent text wrong
     */
    public Hl7Subcomponent(Hl7Header header, Node subcomponent) throws HL7OutputException {
        this.header = header;
        this.name = subcomponent.getNodeName();
        try {
            //seen as xxx.h
            int index0 = name.lastIndexOf('.');
            // For example, "XX.2" gives index 2 and parent "XX". A name without a dot always
            // fails, because substring(0, -1) throws even if the name is numeric.
            String ind = name.substring(index0 + 1);
            index = Integer.parseInt(ind);
            parentName = name.substring(0, index0);
        } catch (Exception ex) {
            throw new HL7OutputException(null,
                                         "transform.msg.hl7.output.invalidSubcomponent",
                                         new String[] {name});
        }
        text = HL7Toolkit.getText(subcomponent);
    }

    /**
     * Gets String representation from the subcomponent
     *
     * @return text
     */
    public String toString() {
        // A missing text writes nothing. Empty text writes two double quotes, so a
        // present-but-empty value stays distinct from an absent one.
        if (text == null)
            return "";
        if (text.equals(""))
            return "\"\"";
        return header.encode(text);
    }

    /**
     * Gets name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets parentName
     *
     * @return parentName
     */
    public String getParentName() {
        return parentName;
    }

    /**
     * Gets index
     *
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Gets text
     *
     * @return text
     */
    public String getText() {
        return text;
    }

}
