package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputField;
import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputField;
import com.selverix.transform.parser.HL7InputFieldRepetition;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.parser.HL7InputPanField;
import com.selverix.transform.util.HL7Locator;
import com.selverix.transform.util.HL7Toolkit;

/**
 * Validation field in HL7 dictionary
 */
public class HL7DictionaryField implements HL7DictionaryPanField {
    private HL7Dictionary dic;
    /**
     * Optionality codes returned by getOptionality, mapped from the Req letters R, O, C, X and B.
     */
    public static final int REQUIRED = 0;
    public static final int OPTIONAL = 1;
    public static final int CONDITIONAL = 2;
    public static final int NOT_USED = 3;
    public static final int BACKWARD_COMPATIBILITY = 4;
    /**
     * Raw attribute strings, null when the attribute is absent. getOptionality and getRepetition
     * dereference req and rp, so both must be present.
     */
    private String seq, len, dt, req, rp, tbl, item, name;
    /**
     * Inline composite type, set only when the Field element itself has Component children. It
     * takes precedence over dt.
     */
    private HL7DictionaryComposite cm;

    /**
     * Constructor
     * @param field Validation field
     */
    public HL7DictionaryField(HL7Dictionary dic, org.jdom.Element field) {
        this.dic = dic;

        seq = field.getAttributeValue("Seq", dic.ns);
        len = field.getAttributeValue("Len", dic.ns);
        dt = field.getAttributeValue("DT", dic.ns);
        req = field.getAttributeValue("Req", dic.ns);
        rp = field.getAttributeValue("RP", dic.ns);
        tbl = field.getAttributeValue("TBL", dic.ns);
        item = field.getAttributeValue("Item", dic.ns);
        name = field.getAttributeValue("Name", dic.ns);

        java.util.List cComponents = field.getChildren("Component", dic.ns);
        if ((cComponents != null) && (cComponents.size() > 0)) {
            // The composite is built from the field element, which owns the Component children.
            cm = new HL7DictionaryComposite(dic, field);
        }
    }

    /**
     * Get sequence
     *
     * @return sequence (-1 for invalid)
     */
    public int getSequence() {
        // Both a missing Seq (parseInt(null)) and non-numeric text yield -1.
        try {
            return Integer.parseInt(seq);
        }
        catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Get max length
     *
     * @return max length (-1 for invalid)
     */
    public int getMaxLength() {
        try {
            return Integer.parseInt(len);
        }
        catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Get field data type
     *
     * @return data type
     */
    public String getDataType() {
        return dt;
    }

    /**
     * Get HL7 dictionary data type
     *
     * @return data type
     */
    private HL7DictionaryDataType getDictionaryDataType() {
        // The inline composite wins. The dictionary lookup by dt is used only when the field
        // defines no components of its own.
        HL7DictionaryDataType dataType = cm;
        if (dataType == null) {
            dataType = dic.getDataType(dt);
        }
        return dataType;
    }

    /**
     * Get optionality
     *
     * @return optionality
     */
    public int getOptionality() {
        // Matching ignores case. Any unrecognised letter is treated as OPTIONAL.
        if (req.equalsIgnoreCase("R")) return REQUIRED;
        else if (req.equalsIgnoreCase("O")) return OPTIONAL;
        else if (req.equalsIgnoreCase("C")) return CONDITIONAL;
        else if (req.equalsIgnoreCase("X")) return NOT_USED;
        else if (req.equalsIgnoreCase("B")) return BACKWARD_COMPATIBILITY;
        else return OPTIONAL;
    }

    /**
     * Get repetition
     *
     * @return repetition
     */
    public int getRepetition() {
        int max = 1;
        int slash = rp.indexOf('/');
        if (slash != -1) {
            try {
                max = Integer.parseInt(rp.substring(slash + 1));
            }
            catch (NumberFormatException ex) {
                max = Integer.MAX_VALUE;
            }
        }
        else if (rp.equalsIgnoreCase("Y")) {
            max = Integer.MAX_VALUE;
        }
        else if (!rp.equalsIgnoreCase("N")) {
            try {
                max = Integer.parseInt(rp);
            }
            catch (NumberFormatException ex) {}
        }

        if (max < 1) max = 1;
        return max;
    }

    /**
     * Get table
     *
     * @return table
     */
    public String getTable() {
        return tbl;
    }

    /**
     * Get item
     *
     * @return item
     */
    public String getItem() {
        return item;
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
     * Check optionality
     *
     * @param locator The locator will collect all errors during the validation
     * @param segmentID Segment ID
     * @return True if pass
     */
    private boolean checkOptionality(HL7Locator locator, String segmentID) {
        // Process require
        if (getOptionality() == HL7DictionaryField.REQUIRED) {
            // Only REQUIRED fails when the value is absent. Conditional, not-used and
            // backward-compatibility fields pass.
            locator.addError("transform.msg.hl7.input.field.required", new String[]{getNodeName(segmentID)});
            return false;
        }

        return true;

    }

    /**
     * Get node name
     *
     * @param segmentID Segment ID
     * @return node string
     */
    public String getNodeName(String segmentID) {
        // For example, segment "PID" with Seq "3" gives "PID.3". The raw Seq text is used, not the
        // parsed number.
        return new StringBuffer().append(segmentID).append(".").append(seq).toString();
    }

    /**
     * Get dictionary node
     *
     * @return Dictionary element
     * @exception HL7DictionaryException Encounter exception when converting
     */
    public org.jdom.Element getDictionary(String segmentID) throws HL7DictionaryException {
        org.jdom.Element dicRoot = new org.jdom.Element(getNodeName(segmentID));

        // The field name goes in as text before the data type's component children.
        dicRoot.addContent(name);

        HL7DictionaryDataType dataType = getDictionaryDataType();
        if (dataType == null) {
            throw new HL7DictionaryException("ERROR", HL7DictionaryException.HL7_DICTIONARY_NO_DATATYPE_DEFINITION, new String[]{dt});
        }
        dataType.getDictionary(dicRoot, item);

        return dicRoot;
    }

    /**
     * Check and process field
     *
     * @param field Input field
     * @param locator The locator will collect all errors during the validation
     * @param segmentID segment ID
     * @return True if pass
     */
    private boolean checkField(HL7InputField field, HL7InputLocator locator, String segmentID) {
        String fieldValue = field.getField();
        // Only a null value counts as absent. An empty string still goes through data type
        // validation.
        if (fieldValue == null) {
            return checkOptionality(locator, segmentID);
        }

        HL7DictionaryDataType dataType = getDictionaryDataType();
        if (dataType == null)
        {
            // Checked only once a value is present, so absent optional fields pass even with an
            // unknown dt.
            locator.addError(HL7DictionaryException.HL7_DICTIONARY_DATATYPE_DEFINITION_NOT_FOUND, new String[]{dt});
            return false;
        }

        return dataType.validate(locator, getNodeName(segmentID), fieldValue, item);
    }

    /**
     * Validate the field data into the locator, locator moves to next data after validated successfully
     *
     * @param  locator The locator will collect all errors during the validation
     * @param  segmentID Segment ID
     * @return True if all right
     */
    public boolean validate(HL7InputLocator locator, String segmentID) {
        // The locator advances by one field here. Null means the field is missing from the
        // segment.
        HL7InputPanField pan = locator.nextField();
        if (pan == null)        // field is null
        {
            return checkOptionality(locator, segmentID);
        }

        if (pan instanceof HL7InputField) {
            HL7InputField field = (HL7InputField) pan;
            return checkField(field, locator, segmentID);
        }

        // Process repetition
        HL7InputFieldRepetition rep = (HL7InputFieldRepetition) pan;
        // The count is checked before any repetition is consumed. A too-many error returns without
        // advancing through the repetitions.
        int count = rep.getFields().size();
        int max = getRepetition();
        if (count > max) {
            // getRepetition never returns less than 1, so this branch means exactly one occurrence
            // is allowed.
            if (max <= 1) locator.addError(HL7DictionaryException.HL7_DICTIONARY_FIELD_NOT_REPEATABLE, new String[]{getNodeName(segmentID)});
            else locator.addError(HL7DictionaryException.HL7_DICTIONARY_FIELD_REPEAT_LIMITED, new String[]{getNodeName(segmentID), "" + max});

            return false;
        }

        // Each repetition is pulled from the locator in turn. The loop stops at the first failing
        // repetition.
        for (int n = 0; n < count; n++) {
            HL7InputField field = locator.nextFieldRepetition();
            if (!checkField(field, locator, segmentID)) return false;
        }

        return true;
    }

    /**
     * Validate content of output field data type
     *
     * @param  locator Output locator
     * @param  seq Current sequence
     * @return True if pass
     */
    public boolean validate(HL7OutputLocator locator, int seq) {
        String segmentID = locator.getPanSegment().getID();
        HL7OutputField[] fields = locator.getFields(seq);
        // A null or empty field array is treated as an absent field.
        if ((fields == null) || (fields.length == 0)) {
            return checkOptionality(locator, segmentID);
        }

        // The repetition limit is checked before the data type lookup. An over-long list is
        // reported even if dt is unknown.
        int max = getRepetition();
        if (fields.length > max) {
            if (max <= 1) {
                locator.addError(HL7DictionaryException.HL7_DICTIONARY_FIELD_NOT_REPEATABLE, new String[]{getNodeName(segmentID)});
            } else {
                locator.addError(HL7DictionaryException.HL7_DICTIONARY_FIELD_REPEAT_LIMITED, new String[]{getNodeName(segmentID), "" + max});
            }

            return false;
        }

        HL7DictionaryDataType dataType = getDictionaryDataType();
        if (dataType == null) {
            locator.addError(HL7DictionaryException.HL7_DICTIONARY_DATATYPE_DEFINITION_NOT_FOUND, new String[]{dt});
            return false;
        }

        for (int n = 0; n < fields.length; n++) {
            // Every occurrence is validated against the same data type, stopping at the first
            // failure.
            if (!dataType.validate(locator, fields[n], item)) {
                return false;
            }
        }

        return true;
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
        sb.append(ind).append("Field").append("::");
        sb.append(" ").append("Seq").append("=").append(getSequence());
        sb.append(" ").append("Len").append("=").append(getMaxLength());
        sb.append(" ").append("DT").append("=").append(getDataType());
        sb.append(" ").append("Req").append("=").append(getOptionality());
        sb.append(" ").append("RP").append("=").append(getRepetition());
        sb.append(" ").append("TBL").append("=").append(getTable());
        sb.append(" ").append("Item").append("=").append(getItem());
        sb.append(" ").append("Name").append("=").append(getName());
        sb.append("\r\n");

        return sb.toString();
    }
}
