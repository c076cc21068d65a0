/*
 * Wraps one Hl7Field as a repeating field of a segment. Built from a FieldRepeat element, it takes
 * the Name attribute and the Field child. Built around an existing field, it has no name until
 * findElement or matchesValue derives one from the field's qualified name plus ".Repeat". Both
 * methods nest the field's own result inside that named wrapper, while isRequired defers directly
 * to the field.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.EdiSegmentUtil;

import org.jdom.Element;

/**
 * A <code>RepeatingField</code> object represents a repeating field of a
 * segment.
 */
public class RepeatingField implements XmlDictionaryLookup {
    /** Name of the data element. */
    private String name;
    /** Field. */
    private Hl7Field field;

    /**
     * Instantiates a <code>RepeatingField</code> object from a FieldRepeat
     * XML directive.
     * <p>
     * 
     * @param fieldRepeat
     *            XML element that represents the field in the Dictionary file
     */
    public RepeatingField(Hl7Dictionary dic, Element fieldRepeat) {
        this.name = fieldRepeat.getAttributeValue("Name", Hl7Dictionary.NAMESPACE);

        Element fieldElement = fieldRepeat.getChild("Field",
                Hl7Dictionary.NAMESPACE);
        this.field = new Hl7Field(dic, fieldElement);
    }

    public RepeatingField(Hl7Dictionary dic, Hl7Field field) {
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public Element findElement(String segmentID) throws Hl7DictionaryException {
        // The derived name is cached on the first call, so the segment ID passed first fixes the
        // name for all later calls.
        if (name == null) {
            name = new StringBuffer().append(field.qualifiedName(segmentID))
                    .append(".Repeat").toString();
        }

        Element dicRoot = new Element(name);
        dicRoot.addContent(field.findElement(segmentID));
        return dicRoot;
    }

    public boolean matchesValue(TreeBuilder locator, String segmentID) {
        if (name == null) {
            name = new StringBuffer().append(field.qualifiedName(segmentID))
                    .append(".Repeat").toString();
        }

        // The wrapper node is popped whether or not the field matched, keeping the locator's
        // nesting balanced.
        locator.pushNode(name);
        boolean ret = field.matchesValue(locator, segmentID);
        locator.popNode(false, true);

        return ret;
    }

    public boolean isRequired(SegmentCursor locator, int seq) {
        return field.isRequired(locator, seq);
    }

    public String toString() {
        return describeElement(0);
    }

    public String describeElement(int indent) {
        String ind = EdiSegmentUtil.indent(indent);

        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("FieldRepeat").append("::");
        // A field built from an Hl7Field prints Name=null here until findElement or matchesValue
        // has run.
        sb.append(" ").append("Name").append("=").append(this.getName());
        sb.append("\r\n");
        return sb.toString();
    }
}
