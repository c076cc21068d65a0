/*
 * Holds the string and char constants that the flat-data classes share: element and attribute
 * names of the definition XML, keyword values and default special characters. The parser compares
 * element names with equals, so they are case-sensitive. It compares keyword values with
 * equalsIgnoreCase.
 */
package com.selverix.transform.util.flatdata;

public class FlatDataNames {
	
    /**
     * Xpath separator, start from root element to leaf element.
     */
    public static final String XPATH_SEPARATOR = "/";
	
    /**
     * Default character.
     */
    public static final char DEFAULT_DELIMITER = '\u00ff'; 
    /**
     * All three default special characters share the same value as DEFAULT_DELIMITER.
     */
    public static final char DEFAULT_LINEFEED = '\u00ff';
    public static final char DEFAULT_ESCAPE = '\u00ff';
	
    /**
     * Common Keywords
     */
    public static final String MIDDLE = "MIDDLE";
    /**
     * The parser maps LEFT to align 0, MIDDLE to 1 and RIGHT to 2, ignoring case.
     */
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";
    /**
     * Case-insensitive flags: true sets ignore and index, while false is the only value that turns
     * sequence off.
     */
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";
    /**
     * A req attribute equal to M in any case marks a record or record set as required.
     */
    public static final String REQUIRED_VALUE = "M";
	
    /**
     * Element names
     */
    public static final String ROOT_ELEMENT = "FlatDataDef";
    /**
     * RecordSet elements may nest inside each other and hold Record children; RecordsDef holds
     * shared Record definitions.
     */
    public static final String RECORD_SET_ELEMENT = "RecordSet";
    public static final String RECORDS_DEF_ELEMENT = "RecordsDef";
    public static final String RECORD_ELEMENT = "Record";
    public static final String FIELD_ELEMENT = "Field";
    public static final String NESTED_FIELD_ELEMENT = "NestedField";
	
    /**
     * Attribute names
     */
    public static final String ATTR_NAME = "name";
    /**
     * A Record with ref and no name is built from the RecordsDef entry of that name.
     */
    public static final String ATTR_REF = "ref";
    public static final String ATTR_ESCAPE = "escape";
    public static final String ATTR_REC_SEP = "recSep";
    public static final String ATTR_FIELD_SEP = "fieldSep";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_MATCHED_VALUE = "matchedValue";
    public static final String ATTR_LENGTH = "length";
    public static final String ATTR_FILLER_CHAR = "fillerChar";
    public static final String ATTR_ALIGN = "align";
    public static final String ATTR_DATA_TYPE = "dataType";
    public static final String ATTR_IGNORE = "ignore";
    public static final String ATTR_SEQUENCE = "sequence";
    public static final String ATTR_INDEX = "index";
    public static final String ATTR_REQ = "req";
    /**
     * Parsed as an integer into maxLoop; a missing or non-numeric value gives 0.
     */
    public static final String ATTR_MAX_USE = "maxUse";
    public static final String ATTR_DELIMITER = "delimiter";
	
}
