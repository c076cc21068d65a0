/*
 * Holds one HL7 field definition read from a dictionary XML element, and checks parsed or output
 * values against it. The constructor keeps the raw attribute strings. When the element has
 * Component children, it also builds an inline CompositeElement, which takes precedence over the
 * named data type from the dictionary. matchesValue advances a TreeBuilder through the next field
 * and its repetitions, while isRequired reads output fields by sequence from a SegmentCursor. Both
 * apply the required check, then the repeat limit, then per-value data type validation, reporting
 * through the error reporter and returning false at the first failure.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.Field;
import com.selverix.transform.parser.Labeler;
import com.selverix.transform.parser.Repetition;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.ErrorReporter;
import com.selverix.transform.util.IntParser;

import java.util.List;

import org.jdom.Element;

public class Hl7Field implements XmlDictionaryLookup {

    private Hl7Dictionary dictionary;

    /**
     * Usage codes run from 0 to 4; getUsage maps the Req attribute onto them.
     */
    public static final int REQUIRED = 0;

    public static final int OPTIONAL = REQUIRED + 1;

    public static final int CONDITIONAL = OPTIONAL + 1;

    public static final int NOT_USED = CONDITIONAL + 1;

    public static final int BACKWARD = NOT_USED + 1;

    private String sequence;

    private String length;

    private String dataType;

    private String usage;

    private String repeatMax;

    private String table;

    private String item;

    private String name;

    /**
     * Non-null only when the definition has Component children; resolveDataType prefers it to the
     * dictionary lookup.
     */
    private CompositeElement components;

    /**
     * Attributes are stored unparsed and read in Hl7Dictionary.NAMESPACE; parsing is left to the
     * getters.
     */
    public Hl7Field(Hl7Dictionary dictionary, Element root) {
        this.dictionary = dictionary;

        sequence = root.getAttributeValue("Seq", Hl7Dictionary.NAMESPACE);
        length = root.getAttributeValue("Len", Hl7Dictionary.NAMESPACE);
        dataType = root.getAttributeValue("DT", Hl7Dictionary.NAMESPACE);
        usage = root.getAttributeValue("Req", Hl7Dictionary.NAMESPACE);
        repeatMax = root.getAttributeValue("RP", Hl7Dictionary.NAMESPACE);
        table = root.getAttributeValue("TBL", Hl7Dictionary.NAMESPACE);
        item = root.getAttributeValue("Item", Hl7Dictionary.NAMESPACE);
        name = root.getAttributeValue("Name", Hl7Dictionary.NAMESPACE);

        List components = root.getChildren("Component", Hl7Dictionary.NAMESPACE);
        if (components != null && components.size() > 0) {
            // The field element itself, not the child list, is handed to CompositeElement.
            this.components = new CompositeElement(dictionary, root);
        }

    }

    /**
     * Returns -1 when Seq is not an integer, including when it is absent, since parseInt throws
     * NumberFormatException on null.
     */
    public int getSequence() {
        try {
            return Integer.parseInt(sequence);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getLength() {
        try {
            return Integer.parseInt(length);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * May return null when neither inline components nor a dictionary type exist; each caller
     * reports that case itself.
     */
    private DataType resolveDataType() {
        DataType ret = components;
        if (ret == null) {
            ret = dictionary.findDataType(dataType);
        }
        return ret;
    }

    /**
     * The letters are matched case-insensitively, and any unrecognised letter is treated as
     * OPTIONAL.
     */
    public int getUsage() {
        if (usage.equalsIgnoreCase("R")) {
            return REQUIRED;
        } else if (usage.equalsIgnoreCase("O")) {
            return OPTIONAL;
        } else if (usage.equalsIgnoreCase("C")) {
            return CONDITIONAL;
        } else if (usage.equalsIgnoreCase("X")) {
            return NOT_USED;
        } else if (usage.equalsIgnoreCase("B")) {
            return BACKWARD;
        } else {
            return OPTIONAL;
        }
    }

    /**
     * A value with a slash takes the number after it, so "Y/10" gives 10 and "Y/" gives unlimited.
     * "Y" is unlimited, "N" gives 1, "3" gives 3, and non-numeric text keeps 1. Results below 1,
     * such as "0", are raised to 1.
     */
    public int getMaxRepeat() {
        int ret = 1;
        int index = repeatMax.indexOf('/');
        if (index != -1) {
            try {
                ret = Integer.parseInt(repeatMax.substring(index + 1));
            } catch (NumberFormatException e) {
                ret = Integer.MAX_VALUE;
            }
        } else if (repeatMax.equalsIgnoreCase("Y")) {
            ret = Integer.MAX_VALUE;
        } else if (!repeatMax.equalsIgnoreCase("N")) {
            try {
                ret = Integer.parseInt(repeatMax);
            } catch (NumberFormatException e) {
                // not a number: keep the default of one
            }
        }
        if (ret < 1) {
            ret = 1;
        }
        return ret;
    }

    public String getTable() {
        return table;
    }

    public String getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    /**
     * An absent value is an error only for REQUIRED; every other usage, NOT_USED included, accepts
     * absence.
     */
    private boolean checkRequired(ErrorReporter l, String segmentID) {
        int usage = getUsage();
        if (usage == REQUIRED) {
            l.addError(
                "transform.msg.hl7.input.field.required",
                new String[] { qualifiedName(segmentID) });
            return false;
        }
        return true;
    }

    /**
     * Uses the raw Seq string, so segment "PID" and Seq "3" give "PID.3".
     */
    public String qualifiedName(String segmentId) {
        return segmentId + "." + sequence;
    }

    /**
     * Builds an element named by the qualified name, holding the field name as text, to which the
     * data type adds its component children for this item; it throws when no data type resolves.
     */
    public Element findElement(String segmentId) throws Hl7DictionaryException {
        Element ret = new Element(qualifiedName(segmentId));
        ret.addContent(name);
        DataType dt = resolveDataType();
        if (dt == null) {
            throw new Hl7DictionaryException(
                "ERROR",
                Hl7DictionaryException.NO_DATATYPE_DEFINITION,
                new String[] { dataType });
        }
        dt.addComponentsTo(ret, item);
        return ret;
    }

    /**
     * A field with a null name counts as absent and goes through the required check only.
     */
    private boolean validateField(Field f, TreeBuilder l, String segmentId) {
        String value = f.getName();
        if (value == null) {
            return checkRequired(l, segmentId);
        }
        DataType dt = resolveDataType();
        if (dt == null) {
            l.addError(
                Hl7DictionaryException.DATATYPE_DEFINITION_NOT_FOUND,
                new String[] { dataType });
            return false;
        }
        return dt.validateParsed(l, qualifiedName(segmentId), value, item);
    }
    
    /**
     * Consumes the next field from the builder. Anything that is not a Field is cast to
     * Repetition. The repetition count is checked against the limit before any repetition is
     * consumed: 2 repetitions with a limit of 1 report FIELD_NOT_REPEATABLE, and 5 with a limit of
     * 3 report FIELD_REPEAT_LIMITED with "3". Each repetition is then read with nextRepetition and
     * validated in order.
     */
    public boolean matchesValue(TreeBuilder e,String segmentId){        
        Labeler field=e.nextField();
        if(field==null){
            return checkRequired(e,segmentId);
        }
        if(field instanceof Field){
            Field f=(Field)field;
            return validateField(f,e,segmentId); 
        }else{
            Repetition group=(Repetition)field;
            int repeat=group.getFields().size();
            int max=getMaxRepeat();
            if(repeat>max){
                if(max<=1){
                    e.addError(Hl7DictionaryException.FIELD_NOT_REPEATABLE,new String[]{qualifiedName(segmentId)});            
                }else{
                    e.addError(Hl7DictionaryException.FIELD_REPEAT_LIMITED,new String[]{qualifiedName(segmentId),max+""});            
                }
                return false;
            }
            for(int i=0;i<repeat;i++){
                Field f=e.nextRepetition();
                if(!validateField(f,e,segmentId)){
                    return false;
                }
            }
            return true;           
        }                
    }   
	
    /**
     * The sequence parameter selects fields from the cursor, while messages use this definition's
     * own Seq through qualifiedName. A null or empty result goes to the required check. Otherwise
     * the repeat limit is checked, then every output field is validated against the resolved data
     * type, stopping at the first failure.
     */
    public boolean isRequired(SegmentCursor source, int sequence) {
        String segmentId = source.currentSegment().getId();

        com.selverix.transform.kernel.output.Hl7Field[] fields =
            source.getFieldsBySeq(sequence) ;
        if (fields == null || fields.length == 0) {
            return checkRequired(source, segmentId);
        }
        
        
        int max=getMaxRepeat();
        if(fields.length>max){
            if(max<=1){
                source.addError(Hl7DictionaryException.FIELD_NOT_REPEATABLE,new String[]{qualifiedName(segmentId)});            
            }else{
                source.addError(Hl7DictionaryException.FIELD_REPEAT_LIMITED,new String[]{qualifiedName(segmentId),max+""});            
            }
            return false;
        }

        DataType dt = resolveDataType();
        if (dt == null) {
            source.addError(
                Hl7DictionaryException.DATATYPE_DEFINITION_NOT_FOUND,
                new String[] { dataType });
            return false;
        }

        for (int i = 0; i < fields.length; i++) {            
            if (!dt.validateOutput(source, fields[i], item)) {
                return false;
            }
        }

        return true;
    }

    public String toString() {
        return describeElement(0);
    }
    
    /**
     * Req is shown as its numeric code and RP as the computed limit, so an unlimited field prints
     * Integer.MAX_VALUE; the line ends with CRLF.
     */
    public String describeElement(int level) {
        String prefix = IntParser.indent(level);
        StringBuffer sb = new StringBuffer();
        sb.append(prefix).append("Field").append("::");
        sb.append(" ").append("Seq").append(
            "=").append(
            getSequence());
        sb.append(" ").append("Len").append(
            "=").append(
            getLength());
        sb.append(" ").append("DT").append(
            "=").append(
            getDataType());
        sb.append(" ").append("Req").append(
            "=").append(
            getUsage());
        sb.append(" ").append("RP").append("=").append(getMaxRepeat());
        sb.append(" ").append("TBL").append("=").append(getTable());
        sb.append(" ").append("Item").append("=").append(getItem());
        sb.append(" ").append("Name").append("=").append(getName());
        sb.append("\r\n");
        return sb.toString();
    }
}
