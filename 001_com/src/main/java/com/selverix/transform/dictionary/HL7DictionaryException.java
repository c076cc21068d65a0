package com.selverix.transform.dictionary;

/**
 * Dictionary building exception, for dictionary loading class only
 */
public class HL7DictionaryException extends DictionaryException {
    /**
     * Message codes passed as msgCode here and to locator.addError by the dictionary classes.
     */
    public static final String HL7_DICTIONARY_LOADING = "transform.msg.hl7.dictionary.loading";
    public static final String HL7_DICTIONARY_BUILDING = "transform.msg.hl7.dictionary.building";
    public static final String HL7_DICTIONARY_NO_SEGMENT_DEFINITION = "transform.msg.hl7.dictionary.noSegmentDefinition";
    public static final String HL7_DICTIONARY_NO_DATATYPE_DEFINITION = "transform.msg.hl7.dictionary.noDatatypeDefinition";
    public static final String HL7_DICTIONARY_NO_COMPONENTS_DEFINITION = "transform.msg.hl7.dictionary.noComponentsDefinition";
    public static final String HL7_DICTIONARY_MESSAGE_DEFINITION_NOT_FOUND = "transform.msg.hl7.dictionary.message.definition.not.found";
    public static final String HL7_DICTIONARY_SEGMENT_UNRECOGNIZABLE = "transform.msg.hl7.dictionary.segment.unrecognizable";
    public static final String HL7_DICTIONARY_DATATYPE_DEFINITION_NOT_FOUND = "transform.msg.hl7.dictionary.datatype.definition.not.found";
    public static final String HL7_DICTIONARY_SUBCOMPONENT_BASIC = "transform.msg.hl7.dictionary.subcomponent.basic";
    public static final String HL7_DICTIONARY_COMPONENTS_DATATYPE_NOT_FOUND = "transform.msg.hl7.dictionary.components.datatype.not.found";
    public static final String HL7_DICTIONARY_COMPONENT_DATATYPE_BASIC = "transform.msg.hl7.dictionary.component.datatype.basic";
    public static final String HL7_DICTIONARY_FIELD_DATATYPE_BASIC = "transform.msg.hl7.dictionary.field.datatype.basic";
    public static final String HL7_DICTIONARY_FIELD_NOT_REPEATABLE = "transform.msg.hl7.dictionary.field.not.repeatable";
    public static final String HL7_DICTIONARY_FIELD_REPEAT_LIMITED = "transform.msg.hl7.dictionary.field.repeat.limited";

    /**
     * Build an exception instance
     *
     * @param level severity level
     * @param msgCode error message number
     */
    public HL7DictionaryException(String level, String msgCode) {
        // Every constructor delegates to the four-argument form, so the null-level default applies
        // to all of them.
        this(level, msgCode, null, null);
    }

    /**
     * Build an exception instance with specific detail exception
     *
     * @param level severity level
     * @param throwable detail exception
     */
    public HL7DictionaryException(String level, Throwable throwable) {
        // Carries only a cause. msgCode and args are null.
        this(level, null, null, throwable);
    }

    /**
     * Build an exception instance with specific variable
     *
     * @param level severity level
     * @param msgCode error message number
     * @param args variables
     */
    public HL7DictionaryException(String level, String msgCode, String[] args) {
        this(level, msgCode, args, null);
    }

    /**
     * Build an exception instance with specific detail exception and message number
     *
     * @param level severity level
     * @param msgCode error message number
     * @param throwable detail exception
     */
    public HL7DictionaryException(String level, String msgCode, Throwable throwable) {
        this(level, msgCode, null, throwable);
    }

    /**
     * Build an exception instance with specific detail exception, message number and variables
     *
     * @param level severity level, FATAL_ERROR if null
     * @param msgCode error message number
     * @param args variables
     * @param throwable detail exception
     */
    public HL7DictionaryException(String level, String msgCode, String[] args, Throwable throwable) {
        // A null level becomes "FATAL_ERROR". The dictionary classes shown pass "ERROR"
        // explicitly.
        super((level == null) ? "FATAL_ERROR" : level, msgCode, args, throwable);
    }
}
