/*
 * Exception raised for HL7 dictionary failures, paired with message-key constants passed as its
 * message. Every constructor delegates to the four-argument form. That form substitutes
 * "FATAL_ERROR" when no level is given, then hands level, key, inserts and cause to
 * MessageException.
 */
package com.selverix.transform.dictionary;

public class Hl7DictionaryException extends MessageException {

    /**
     * Message keys; Hl7Field passes NO_DATATYPE_DEFINITION, DATATYPE_DEFINITION_NOT_FOUND,
     * FIELD_NOT_REPEATABLE and FIELD_REPEAT_LIMITED with inserts such as the data type name or the
     * qualified field name.
     */
    public static final String LOADING = "transform.msg.hl7.dictionary.loading";

    public static final String BUILDING = "transform.msg.hl7.dictionary.building";

    public static final String NO_SEGMENT_DEFINITION = "transform.msg.hl7.dictionary.noSegmentDefinition";

    public static final String NO_DATATYPE_DEFINITION = "transform.msg.hl7.dictionary.noDatatypeDefinition";

    public static final String NO_COMPONENTS_DEFINITION = "transform.msg.hl7.dictionary.noComponentsDefinition";

    public static final String MESSAGE_DEFINITION_NOT_FOUND = "transform.msg.hl7.dictionary.message.definition.not.found";

    public static final String SEGMENT_UNRECOGNIZABLE = "transform.msg.hl7.dictionary.segment.unrecognizable";

    public static final String DATATYPE_DEFINITION_NOT_FOUND = "transform.msg.hl7.dictionary.datatype.definition.not.found";

    public static final String SUBCOMPONENT_BASIC = "transform.msg.hl7.dictionary.subcomponent.basic";

    public static final String COMPONENTS_DATATYPE_NOT_FOUND = "transform.msg.hl7.dictionary.components.datatype.not.found";

    public static final String COMPONENT_DATATYPE_BASIC = "transform.msg.hl7.dictionary.component.datatype.basic";

    public static final String FIELD_DATATYPE_BASIC = "transform.msg.hl7.dictionary.field.datatype.basic";

    public static final String FIELD_NOT_REPEATABLE = "transform.msg.hl7.dictionary.field.not.repeatable";

    public static final String FIELD_REPEAT_LIMITED = "transform.msg.hl7.dictionary.field.repeat.limited";

    public Hl7DictionaryException(String level, String message) {
        this(level, message, null, null);
    }

    /**
     * The cause-only form passes a null message key.
     */
    public Hl7DictionaryException(String level, Throwable cause) {
        this(level, null, null, cause);
    }

    public Hl7DictionaryException(String level, String message, String[] inserts) {
        this(level, message, inserts, null);
    }

    public Hl7DictionaryException(String level, String message, Throwable cause) {
        this(level, message, null, cause);
    }

    /**
     * A null level becomes "FATAL_ERROR"; any other level is passed unchanged.
     */
    public Hl7DictionaryException(String level, String message, String[] inserts, Throwable cause) {
        super(level == null ? "FATAL_ERROR" : level, message, inserts, cause);
    }

}
