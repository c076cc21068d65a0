package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputField;
import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.util.HL7Toolkit;

/**
 * User-defined HL7type
 */
public class HL7DictionaryDataType {
    /**
     * Public default type ID; nothing in this class reads it.
     */
    public static final String DEFAULT_DATATYPE = "ST";
    /**
     * Serves both as the attribute name read in the constructor and as the type ID tested by
     * isIDDataType, so changing it changes both.
     */
    private static final String ID = "ID";
    private static final String IS = "IS";
    protected HL7Dictionary dic;
    protected String id, name, format, note;
    /**
     * Holds HL7DictionaryComponent entries in document order. It stays null when the element has
     * no Component children.
     */
    protected java.util.List components;

    /**
     * This is a very special constructor
     */
    protected HL7DictionaryDataType() {
    }

    /**
     * Constructor
     */
    public HL7DictionaryDataType(HL7Dictionary dic, org.jdom.Element datatype) {
        this.dic = dic;

        id = datatype.getAttributeValue(ID, dic.ns);
        name = datatype.getAttributeValue("Name", dic.ns);
        format = datatype.getAttributeValue("Format", dic.ns);
        note = datatype.getAttributeValue("Note", dic.ns);

        java.util.List cComponents = datatype.getChildren("Component", dic.ns);
        // The list is created only when at least one component exists. A type without components
        // keeps null and counts as basic.
        if ((cComponents != null) && (cComponents.size() > 0)) {
            components = new java.util.ArrayList();
            for (java.util.Iterator iter = cComponents.iterator(); iter.hasNext(); ) {
                org.jdom.Element component = (org.jdom.Element) iter.next();
                HL7DictionaryComponent c = new HL7DictionaryComponent(dic, component);
                components.add(c);
            }
        }
    }

    /**
     * Whether this data type is basic data type
     *
     * @return true if so
     */
    public boolean isBasicDataType() {
        // A type with no components (null or empty list) is basic, meaning a single value with no
        // subtree.
        return ((components == null) || (components.size() == 0));
    }

    /**
     * Whether this data type ID is ID
     *
     * @return true if so
     */
    public boolean isIDDataType() {
        return ID.equals(id);
    }

    /**
     * Whether this datatype ID is IS
     *
     * @return true if so
     */
    public boolean isISDataType() {
        return IS.equals(id);
    }

    /**
     * Get HL7 data type ID
     *
     * @return ID
     */
    public String getID() {
        return id;
    }

    /**
     * Get HL7 data type name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get HL7 data type format
     *
     * @return format
     */
    public String getFormat() {
        return format;
    }

    /**
     * Get note
     *
     * @return note
     */
    public String getNote() {
        return note;
    }

    /**
     * Get components
     *
     * @return components
     */
    public java.util.List getComponents() {
        return components;
    }

    /**
     * Get dictionary node
     *
     * @param  dicRoot Dictionary root element
     * @param  item HL7 field item
     * @exception HL7DictionaryException Encounter exception when converting
     */
    public void getDictionary(org.jdom.Element dicRoot, String item) throws HL7DictionaryException {
        // Basic types add nothing to the dictionary node. Composite types append one child per
        // component, in definition order.
        if (!isBasicDataType()) {
            java.util.List components = getComponents();
            if (components == null) {
                throw new HL7DictionaryException("ERROR", HL7DictionaryException.HL7_DICTIONARY_NO_COMPONENTS_DEFINITION, new String[]{id});
            }

            for (java.util.Iterator iter = components.iterator(); iter.hasNext(); ) {
                HL7DictionaryComponent component = (HL7DictionaryComponent) iter.next();
                // Every component gets this type's ID as context.
                dicRoot.addContent(component.getDictionary(id));
            }
        }
    }

    /**
     * Validate the field data into HL7 message locator
     *
     * @param  locator Input locator
     * @param  nodeName Validated node name
     * @param  fieldValue Field value
     * @param  item Item value
     * @return True if pass
     */
    public boolean validate(HL7InputLocator locator, String nodeName, String fieldValue, String item) {
        // A basic type becomes one leaf holding the raw field value under nodeName.
        if (isBasicDataType()) {
            locator.addLeaf(nodeName, fieldValue);
        } else {
            java.util.List components = getComponents();
            if (components == null) {
                locator.addError(HL7DictionaryException.HL7_DICTIONARY_COMPONENTS_DATATYPE_NOT_FOUND, new String[]{id});
                return false;
            }

            // Components are validated inside a subtree named after the field node.
            locator.startSubtree(nodeName);
            boolean ret = true;
            for (java.util.Iterator iter = components.iterator(); iter.hasNext(); ) {
                HL7DictionaryComponent component = (HL7DictionaryComponent) iter.next();
                // Stops at the first failing component, so later components are not checked.
                if (!component.validate(locator, 0, id)) {
                    ret = false;
                    break;
                }
            }

            // The subtree is closed even after a failure, which keeps the locator's start/end
            // calls paired.
            locator.endSubtree(false, true);
            return ret;
        }

        return true;
    }

    /**
     * Validate content of output field data type
     *
     * @param  locator Output locator
     * @param  field Output HL7 field
     * @param  item Item
     * @return True if pass
     */
    public boolean validate(HL7OutputLocator locator, HL7OutputField field, String item) {
        if (isBasicDataType()) {
            // An output field of a basic type must not carry components. The error names the field
            // and this type's ID.
            if (field.hasComponents()) {
                locator.addError(HL7DictionaryException.HL7_DICTIONARY_FIELD_DATATYPE_BASIC, new String[]{field.getName(), id});
                return false;
            }

            return true;
        }

        java.util.List components = getComponents();
        if (components == null) {
            locator.addError(HL7DictionaryException.HL7_DICTIONARY_COMPONENTS_DATATYPE_NOT_FOUND, new String[]{id});
            return false;
        }

        boolean ret = true;
        // Stops at the first failing component. No subtree is opened on the output side.
        for (java.util.Iterator iter = components.iterator(); iter.hasNext(); ) {
            HL7DictionaryComponent component = (HL7DictionaryComponent) iter.next();
            if (!component.validate(locator, field, id)) {
                ret = false;
                break;
            }
        }

        return ret;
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
        // Debug text ends each line with CRLF. Components are indented one level deeper than this
        // type.
        String ind = HL7Toolkit.makeIndent(indent);
        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("DataType").append("::");
        sb.append(" ").append(ID).append("=").append(id);
        sb.append(" ").append("Name").append("=").append(name);
        sb.append(" ").append("Format").append("=").append(format);
        sb.append("\r\n");

        if (components != null) {
            for (java.util.Iterator iter = components.iterator(); iter.hasNext(); ) {
                HL7DictionaryComponent component = (HL7DictionaryComponent) iter.next();
                sb.append(component.toString(indent + 1));
            }
        }
        return sb.toString();
    }
}
