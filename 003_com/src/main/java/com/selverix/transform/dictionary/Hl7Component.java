/*
 * Holds one HL7 component or subcomponent definition read from a dictionary XML element and checks
 * data against it in two directions. On input, validate pulls the next component or subcomponent
 * from a TreeBuilder and adds leaves or nested nodes keyed "typeId.seq". On output, validateField
 * and validateSubfield look up parts of an Hl7Field by sequence number and report errors through a
 * SegmentCursor. Both paths resolve the data type the same way, preferring inline SubComponent
 * definitions over a dictionary lookup by name. Both treat a missing part as an error only when
 * the requirement is "R".
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.FieldComponent;
import com.selverix.transform.kernel.output.FieldSubcomponent;
import com.selverix.transform.kernel.output.Hl7Field;
import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.IntParser;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/** Dictionary definition of an HL7 component or subcomponent */
public class Hl7Component {

    private Hl7Dictionary dictionary;

	public static final int REQUIRED = 0;
    public static final int OPTIONAL = 1;

    public static final int ELEMENT_LEVEL = 0;
    public static final int SUBCOMPONENT_LEVEL = 1;

	private String seqNo; //SEQ
    private String dataTypeName; //DT Data type
    private String requirement; //REQ
    private String tableName; //TBL
    private String format; //FORMAT
    private int minOccurs;	// MIN
    private int maxOccurs;	// MAX

    private String name;

    private CompositeElement subComponents;

    /**
     * Attributes are read in the dictionary namespace. An absent one stays null, which makes
     * getSeq return -1 and getRequirementType return OPTIONAL.
     */
    public Hl7Component(Hl7Dictionary dictionary, Element component) {
        this.dictionary = dictionary;
        this.seqNo                               = component.getAttributeValue("Seq",Hl7Dictionary.NAMESPACE);
        this.dataTypeName                       = component.getAttributeValue("DT",Hl7Dictionary.NAMESPACE);
        this.requirement                         = component.getAttributeValue("Req",Hl7Dictionary.NAMESPACE);
        this.tableName                         = component.getAttributeValue("TBL",Hl7Dictionary.NAMESPACE);
        this.format                         = component.getAttributeValue("Format",Hl7Dictionary.NAMESPACE);
        this.name                         = component.getAttributeValue("Name",Hl7Dictionary.NAMESPACE);

        // Min and Max are passed 1 and Integer.MAX_VALUE as the defaults for IntParser.
        this.minOccurs = IntParser.parseIntOrDefault(component.getAttributeValue("Min",Hl7Dictionary.NAMESPACE),1);
        this.maxOccurs = IntParser.parseIntOrDefault(component.getAttributeValue("Max",Hl7Dictionary.NAMESPACE),Integer.MAX_VALUE);

        List cComponents = component.getChildren("SubComponent",Hl7Dictionary.NAMESPACE);
        if ((cComponents!=null)&&(cComponents.size()>0)) {

            // The CompositeElement is built from this same element, so its SubComponent children
            // define the type inline and getDataType uses it instead of the named dictionary type.
            this.subComponents = new CompositeElement(dictionary,component);

        }
    }

    /**
     * A missing or non-numeric Seq gives -1, since Integer.parseInt throws NumberFormatException
     * for null as well.
     */
    public int getSeq() {
        try {
            return Integer.parseInt(seqNo);
        }
        catch (NumberFormatException ex) {
            return -1;
        }
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    private DataType getDataType() {
        DataType dataType = subComponents;
        if (dataType==null) {
            dataType = dictionary.findDataType(dataTypeName);
        }
        return dataType;
    }

    /**
     * Only "R", in any case, makes the component required; "O", null and every other value count
     * as optional.
     */
    public int getRequirementType() {
        if ("R".equalsIgnoreCase(requirement)) {
            return REQUIRED;
        }
        else if ("O".equalsIgnoreCase(requirement)) {
            return OPTIONAL;
        }
        else {
            return OPTIONAL;
        }
    }

    public String getTable() {
        return tableName;
    }

    public String getFormat() {
        return format;
    }

    public String getName() {
        return name;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }


    /**
     * Gives the validation result for an absent part: false after logging an error when required,
     * true when optional. A missing optional part therefore does not stop validation.
     */
    private boolean reportMissingRequired(TreeBuilder locator, int level) {
        if (getRequirementType()==REQUIRED) {
            locator.addErrorWithParams(
            ( level ==ELEMENT_LEVEL)?"transform.msg.hl7.input.component.required"
                                    :"transform.msg.hl7.input.subcomponent.required",
                    new String[] {
                        name
                    }
            );
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Builds the node name used in the tree, e.g. data type id "CE" and Seq "2" give "CE.2".
     */
    private String buildKey(String dtID) {
        return new StringBuffer().append(dtID).append(".").append(seqNo).toString();
    }

    /**
     * Produces an element named by buildKey whose text is the component name, then lets the data
     * type append its own components. A type that cannot be resolved is a dictionary error.
     */
    public Element toElement(String dtID) throws Hl7DictionaryException {

        DataType dataType = getDataType();
        if (dataType==null) {
			throw new Hl7DictionaryException("ERROR","transform.msg.hl7.dictionary.noDatatypeDefinition", new String[]{dataTypeName});
		}

        Element dicRoot = new Element(buildKey(dtID));
        dicRoot.addContent(name);
        dataType.addComponentsTo(dicRoot,null);

        return dicRoot;
    }

    // Element level validation
    public boolean validate(TreeBuilder locator,int level, String dtID) {

        // Each call consumes one part from the locator, so the dictionary's component order must
        // match the order of parts in the input. At element level the component's name is taken as
        // its value.
        String value = null;

        if (level==ELEMENT_LEVEL) {
        com.selverix.transform.parser.Component component = locator.nextComponent();
			value = (component==null)?null:component.getName();
        }
        else {
        com.selverix.transform.parser.Subcomponent subcomponent = locator.nextSubcomponent();
            value = (subcomponent==null)?null:subcomponent.getValue();
        }

        if (value==null) {
            return reportMissingRequired(locator, level);
        }

        DataType dataType = getDataType();
        if (dataType==null) {
			locator.addErrorWithParams("transform.msg.hl7.dictionary.datatype.definition.not.found", new String[]{dataTypeName});
            return false;
		}

        // A basic type ends here as a leaf. A composite type is only allowed at element level,
        // since subcomponents are not split further.
        if (dataType.hasNoComponents()) {  // We have a basic data type
            locator.addLeaf(buildKey(dtID), value);
            return true;
        }
        else if (level==SUBCOMPONENT_LEVEL) { // Subcomponent cannot be decomposed
            locator.addError("transform.msg.hl7.dictionary.subcomponent.basic");
            return false;
        }

        List subcomponents = dataType.getComponents();
        if (subcomponents==null) {
            locator.addErrorWithParams("transform.msg.hl7.dictionary.components.datatype.not.found", new String[]{dataTypeName});
            return false;
        }

        // Subcomponents are validated inside a pushed node named by buildKey, and each one builds
        // its own key from this type's id. The loop stops at the first failure.
        locator.pushNode(buildKey(dtID));

        Iterator iter = subcomponents.iterator();
        boolean ret = true;
        while (iter.hasNext()==true) {
            Hl7Component subcomponent = (Hl7Component) iter.next();
            if (subcomponent.validate(locator,SUBCOMPONENT_LEVEL,dataType.getTypeId())==false) {
                ret = false;
                break;
            }
        }

        // The pop runs after the loop whether or not a subcomponent failed, so the pushed node is
        // closed on every path and the tree depth stays balanced.
        locator.popNode(false,true);
        return ret;
    }

    private boolean reportMissingField(SegmentCursor locator, String fieldName, String dtName) {
        if (getRequirementType()==REQUIRED) {
            locator.addErrorWithParams("transform.msg.hl7.output.component.field.required",
                                                new String[] { dtName,fieldName });
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Validates whether the field has all mandatory components.
     */
    public boolean validateField(SegmentCursor locator,
                                 Hl7Field field, String dtID) {

        // Components are matched to definitions by Seq number, not by their position in the
        // definition list.
        FieldComponent component = field.getComponent(getSeq());

        if (component==null) {
            return reportMissingField(locator, field.getName(), buildKey(dtID));
        }

        DataType dataType = getDataType();
        if (dataType==null) {
			locator.addErrorWithParams("transform.msg.hl7.dictionary.datatype.definition.not.found", new String[]{dataTypeName});
            return false;
        }

        // For a basic type the field component must not carry subcomponents. For a composite type,
        // each subcomponent definition is checked against the component in turn, stopping at the
        // first failure.
        if (dataType.hasNoComponents()) {
            if (component.hasSubcomponents()) {
				locator.addErrorWithParams("transform.msg.hl7.dictionary.component.datatype.basic",new String[]{
                    component.getName(), field.getName(), dataTypeName
                });
                return false;
            }
            return true;
        }

        List subcomponents = dataType.getComponents();
        if (subcomponents==null) {
            locator.addErrorWithParams("transform.msg.hl7.dictionary.components.datatype.not.found", new String[]{dataTypeName});
            return false;
        }

        Iterator iter = subcomponents.iterator();
        boolean ret = true;
        while (iter.hasNext()==true) {
            Hl7Component subcomponent = (Hl7Component) iter.next();
            if (subcomponent.validateSubfield(locator,field,component,dataType.getTypeId())==false) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private boolean reportMissingSubfield(SegmentCursor locator, String fieldName, String componentName,
                                          String dtName) {
        if (getRequirementType()==REQUIRED) {
            locator.addErrorWithParams("transform.msg.hl7.output.subcomponent.field.required",
                                new String[]{dtName,componentName, fieldName});
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Validates whether given component has all mandatory subcomponents
     */
    public boolean validateSubfield(SegmentCursor locator,
                                  Hl7Field field, FieldComponent component, String dtID) {

        // Subcomponents must resolve to basic types, so a composite type here is reported with the
        // same message the input path uses.
        FieldSubcomponent subcomponent = component.getSubcomponent(getSeq());

        if (subcomponent==null) {
            return reportMissingSubfield(locator, field.getName(), component.getName(), buildKey(dtID));
        }

        DataType dataType = getDataType();
        if (dataType==null) {
			locator.addErrorWithParams("transform.msg.hl7.dictionary.datatype.definition.not.found", new String[]{dataTypeName});
			return false;
		}

        if (dataType.hasNoComponents()==false) {
            locator.addError("transform.msg.hl7.dictionary.subcomponent.basic");
            return false;
        }
        return true;
    }

    public String toString() {

        return describe(0);
    }

    /**
     * Writes one CRLF-terminated line with the given indent. Req is printed as the numeric
     * REQUIRED or OPTIONAL code, so "R" shows as 0.
     */
    public String describe(int indent) {

       String ind = IntParser.indent(indent);
       StringBuffer sb = new StringBuffer();

       sb.append(ind).append("Component").append("::");

       sb.append(" ").append("Seq").append("=").append(getSeq());
       sb.append(" ").append("DT").append("=").append(getDataTypeName());
       sb.append(" ").append("Req").append("=").append(getRequirementType());
       sb.append(" ").append("TBL").append("=").append(getTable());
       sb.append(" ").append("Format").append("=").append(getFormat());
       sb.append(" ").append("name").append("=").append(getName());

       sb.append("\r\n");

       return sb.toString();
    }
}
