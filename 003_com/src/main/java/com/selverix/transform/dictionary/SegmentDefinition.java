package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A <code>SegmentDefinition</code> holds the definition of an HL7 segment as
 * it is defined in the predefined XML dictionary.
 */
public class SegmentDefinition {
    /** ID of the segment, e.g., MSH, ... */
    private String id;
    /** Name of the segment. */
    private String name;
    /** List of fields in the segment. */
    private List fields;

    /**
     * Instantiates a <code>SegmentDefinition</code> object.
     * <p>
     * 
     * @param segment
     *            XML element that represents the segment in the Dictionary file
     *            <p/>
     */
    public SegmentDefinition(Hl7Dictionary dic, Element segment) {
        this.id = segment.getAttributeValue("ID", Hl7Dictionary.NAMESPACE);
        this.name = segment.getAttributeValue("Name", Hl7Dictionary.NAMESPACE);

        // Fields are kept in child order. A Field repeating more than once is wrapped in a
        // RepeatingField, and a FieldRepeat builds one directly. A child of any other name or
        // namespace is skipped, so entry n is the field checked as sequence n + 1.
        fields = new ArrayList();
        Iterator iter = segment.getChildren().iterator();
        while (iter.hasNext()) {
            Element field = (Element) iter.next();
            String name = field.getName();
            Namespace ns = field.getNamespace();
            XmlDictionaryLookup pan = null;
            if (name.equals("Field") && ns.equals(Hl7Dictionary.NAMESPACE)) {
                Hl7Field dicField = new Hl7Field(dic, field);
                if (dicField.getMaxRepeat() > 1) {
                    pan = new RepeatingField(dic, dicField);
                } else {
                    pan = dicField;
                }
            } else if (name.equals("FieldRepeat") && ns.equals(Hl7Dictionary.NAMESPACE)) {
                pan = new RepeatingField(dic, field);
            }

            if (pan != null) {
                fields.add(pan);
            }
        }

    }

    /**
     * Gets segment's ID, e.g., ABS, MSH, etc.
     * <li>
     * <strong>Precondition :</strong> <code>SegmentDefinition</code> object
     * must be properly initialized.
     * <li>
     * <strong>Postcondition :</strong> the ID of the HL7 segment will be
     * returned.
     *
     * @return String object containing segment's ID, e.g., ABS, MSH, etc.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets segment's name, e.g., Additional Basic Security Segment, MSH: Message
     * Header Segment, etc.
     * <li>
     * <strong>Precondition :</strong> <code>SegmentDefinition</code> object
     * must be properly initialized.
     * <li>
     * <strong>Postcondition :</strong> the name of the HL7 segment will be
     * returned.
     *
     * @return String object containing segment's name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets list of fields in the segment.
     *
     * @return list of the segment's fields
     */
    public List getFields() {
        return fields;
    }

    /**
     * Builds an XML element that represents the segment definition.
     * <li>
     * <strong>Precondition :</strong> <code>SegmentDefinition</code> object
     * must be properly initialized.
     *
     * @return The XML Element that contains the segment definition.
     */
    public Element toElement() throws Hl7DictionaryException {
        // The element is named after the segment ID and holds the segment name as text before the
        // field elements.
        Element dicRoot = new Element(id);
        dicRoot.addContent(name);

        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            XmlDictionaryLookup field = (XmlDictionaryLookup) iter.next();
            dicRoot.addContent(field.findElement(id));
        }
        return dicRoot;
    }

    /**
     * Parses the current HL7 segment by matching each field of the segment
     * definition in turn; stops at the first field that does not match.
     *
     * @param locator
     *            context that contains the input of the current segment
     *
     * @return true if all segment's fields are parsed successfully, otherwise
     *         it will return false
     */
    public boolean parseInput(TreeBuilder locator) {
        // Fields are matched inside a node named after the segment ID. The node is popped on
        // success and on failure alike.
        locator.pushNode(id);

        XmlDictionaryLookup field = null;
        boolean ret = true;
        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            field = (XmlDictionaryLookup) iter.next();
            // Matching stops at the first field that fails, and later fields are not tried.
            if (!field.matchesValue(locator, id)) {
                ret = false;
                break;
            }
        }

        locator.popNode(false, true);
        return ret;
    }

    /**
     * This method will test that all mandatory fields have been set.
     *
     * @param locator
     *            context that contains the output of the current segment.
     *
     * @return true if all mandatory fields have been specified, false otherwise
     */
    public boolean validateOutput(SegmentCursor locator) {
        boolean ret = true;
        XmlDictionaryLookup field;

        int size = this.fields.size();
        // Field sequence numbers are 1-based: the first field is checked with seq 1, the third
        // with seq 3.
        for (int n = 0; n < size; n++) {
            field = (XmlDictionaryLookup) fields.get(n);
            // Stops at the first field that reports false.
            if (!field.isRequired(locator, n + 1)) {
                ret = false;
                break;
            }
        }

        return ret;
    }

    /**
     * Gets a text description of the HL7 segment as defined in the
     * Dictionary file.
     *
     * @return The String that describes the segment definition.
     */
    public String toString() {
        return toText(0);
    }

    /**
     * Gets a text description of the HL7 segment as defined in the
     * Dictionary file for a given indentation.
     *
     * @param indent
     *            indentation level
     * @return The String that describes the segment definition.
     */
    public String toText(int indent) {
        String ind = EdiSegmentUtil.indent(indent);

        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("Segment").append("::");
        sb.append(" ").append("ID").append("=").append(this.id);
        sb.append(" ").append("Name").append("=").append(this.name);
        sb.append("\r\n");

        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            XmlDictionaryLookup field = (XmlDictionaryLookup) iter.next();
            // Each field is described one indent level deeper than its segment line.
            sb.append(field.describeElement(indent + 1));
        }
        return sb.toString();
    }
}
