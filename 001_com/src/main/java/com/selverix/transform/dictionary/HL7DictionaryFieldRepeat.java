package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.util.HL7Toolkit;

/**
 * Dictionary definition of HL7 field repetition
 */
public class HL7DictionaryFieldRepeat implements HL7DictionaryPanField {
    /**
     * Null when built by the wrapping constructor. It is then derived on first use from the
     * segment ID.
     */
    private String name;
    private HL7DictionaryField field;

    /**
     * Constructor
     *
     * @param fieldRepeat field repetition
     */
    public HL7DictionaryFieldRepeat(HL7Dictionary dic, org.jdom.Element fieldRepeat) {
        name = fieldRepeat.getAttributeValue("Name", dic.ns);

        org.jdom.Element fieldElement = fieldRepeat.getChild("Field", dic.ns);
        // The element must have a Field child. A null from getChild would reach the field
        // constructor.
        field = new HL7DictionaryField(dic, fieldElement);
    }

    /**
     * This is a special constructor, wrapping an existing field; the name is derived later
     */
    public HL7DictionaryFieldRepeat(HL7Dictionary dic, HL7DictionaryField field) {
        // dic is not kept, and name is left null until getDictionary or validate derives it.
        this.field = field;
    }

    /**
     * Get name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get dictionary node
     *
     * @return Dictionary element
     * @exception HL7DictionaryException Encounter exception when converting
     */
    public org.jdom.Element getDictionary(String segmentID) throws HL7DictionaryException {
        // The first segment ID seen fixes the name for good, e.g. "PID.3.Repeat". Later calls with
        // another segment reuse it.
        if (name == null) {
            name = new StringBuffer().append(field.getNodeName(segmentID)).append(".Repeat").toString();
        }

        org.jdom.Element dicRoot = new org.jdom.Element(name);
        dicRoot.addContent(field.getDictionary(segmentID));

        return dicRoot;
    }

    /**
     * Validate the field data into HL7 locator
     *
     * @param  locator Input locator
     * @param  segmentID Segment ID
     * @return True if pass
     */
    public boolean validate(HL7InputLocator locator, String segmentID) {
        if (name == null) {
            name = new StringBuffer().append(field.getNodeName(segmentID)).append(".Repeat").toString();
        }

        // The wrapper subtree is closed even when the field fails, keeping start/end calls paired.
        locator.startSubtree(name);
        boolean ret = field.validate(locator, segmentID);
        locator.endSubtree(false, true);
        return ret;
    }

    /**
     * Validate content of output field repeat
     *
     * @param  locator Output locator
     * @param  seq Current sequence
     * @return True if pass
     */
    public boolean validate(HL7OutputLocator locator, int seq) {
        // Output validation adds no wrapper and delegates directly to the field.
        return field.validate(locator, seq);
    }

    /**
     * Convert to string representation, for debug only
     *
     * @return String representation
     */
    public String toString() {
        return toString(0);
    }

    /**
     * Convert to string representation with indent, for debug only
     *
     * @param  indent Indent length
     * @return String representation with indent
     */
    public String toString(int indent) {
        String ind = HL7Toolkit.makeIndent(indent);
        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("FieldRepeat").append("::");
        // Prints "null" for wrapping instances until a name has been derived.
        sb.append(" ").append("Name").append("=").append(getName());
        sb.append("\r\n");

        return sb.toString();
    }
}
