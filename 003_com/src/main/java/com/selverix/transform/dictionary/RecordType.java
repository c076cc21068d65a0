/*
 * Holds the record-kind constants: byte codes 0 to 7 paired with display names, plus label, tag
 * and limit strings and numbers for record input and output. typeName maps each of the eight codes
 * to its NAME_ constant and any other byte to NAME_UNKNOWN_TYPE. DictionaryTypeFactory.forType
 * switches on these same codes and returns a loader only for TYPE_IDOC. No instances can be
 * created, so the class is used only through its static members.
 */
package com.selverix.transform.dictionary;

public class RecordType {
	/**
	 * The codes must stay distinct compile-time constants, because typeName and
	 * DictionaryTypeFactory use them as switch case labels.
	 */
	public static final byte TYPE_NONE = 0;
	public static final byte TYPE_CONTROL = 1;
	public static final byte TYPE_DATA = 2;
	public static final byte TYPE_STATUS = 3;
	public static final byte TYPE_IDOC = 4;
	public static final byte TYPE_GROUP = 5;
	public static final byte TYPE_SEGMENT = 6;
	public static final byte TYPE_FIELD = 7;
	
	/**
	 * typeName returns these; each one corresponds to the TYPE_ code listed in the same order
	 * above.
	 */
	public static final String NAME_NONE_TYPE = "NONE_TYPE";
	public static final String NAME_CONTROL_RECORD = "CONTROL_RECORD";
	public static final String NAME_DATA_RECORD = "DATA_RECORD";
	public static final String NAME_STATUS_RECORD = "STATUS_RECORD";
	public static final String NAME_IDOC = "IDOC";
	public static final String NAME_GROUP = "GROUP";
	public static final String NAME_SEGMENT = "SEGMENT";
	public static final String NAME_FIELD = "FIELD";
	public static final String NAME_UNKNOWN_TYPE = "UNKNOWN_TYPE";
	
	/**
	 * Several constants share a value: IDOC_ID, NAME_IDOC and IDOC_LABEL are all "IDOC",
	 * CONTROL_LABEL and CONTROL_ID are "CONTROL", and STATUS_LABEL and STATUS_TAG are "STATUS".
	 * Comparisons with equals cannot tell them apart.
	 */
	public static final String IDOC_ID = "IDOC";
	public static final String CONTROL_LABEL = "CONTROL";
	public static final String STATUS_LABEL = "STATUS";
	
	public static final String LOOP_MAX_LABEL = "LOOPMAX";
	public static final String LOOP_MIN_LABEL = "LOOPMIN";
	public static final String MANDATORY_LABEL = "MANDATORY";
	/**
	 * The value appears in the name, so a changed value would no longer match what the name says.
	 */
	public static final int DEFAULT_LIMIT_50 = 50;
	
	public static final int MAX_RECORD_SIZE_1063 = 1063;
	
	public static final String IDOC_LABEL = "IDOC";
	public static final String CONTROL_ID = "CONTROL";
	public static final String DATA_LABEL = "DATA";
	public static final String SDATA_LABEL = "SDATA";
	
	/**
	 * Section and segment markers come in BEGIN and END pairs, except BEGIN_FIELDS_TAG, which has
	 * no END partner here.
	 */
	public static final String BEGIN_RECORD_SECTION_TAG = "BEGIN_RECORD_SECTION";
	public static final String END_RECORD_SECTION_TAG = "END_RECORD_SECTION";
	public static final String BEGIN_SEGMENT_SECTION_TAG = "BEGIN_SEGMENT_SECTION";
	public static final String BEGIN_SEGMENT_TAG = "BEGIN_SEGMENT";
	public static final String END_SEGMENT_TAG = "END_SEGMENT";
	public static final String END_SEGMENT_SECTION_TAG = "END_SEGMENT_SECTION";
	
	public static final String BEGIN_CONTROL_RECORD_TAG = "BEGIN_CONTROL_RECORD";
	public static final String END_CONTROL_RECORD_TAG = "END_CONTROL_RECORD";
	public static final String BEGIN_DATA_RECORD_TAG = "BEGIN_DATA_RECORD";
	public static final String END_DATA_RECORD_TAG = "END_DATA_RECORD";
	public static final String BEGIN_STATUS_RECORD_TAG = "BEGIN_STATUS_RECORD";
	public static final String END_STATUS_RECORD_TAG = "END_STATUS_RECORD";
	
	public static final String BEGIN_IDOC_TAG = "BEGIN_IDOC";
	public static final String END_IDOC_TAG = "END_IDOC";
	public static final String BEGIN_GROUP_TAG = "BEGIN_GROUP";
	public static final String END_GROUP_TAG = "END_GROUP";
	public static final String BEGIN_FIELDS_TAG = "BEGIN_FIELDS";
	
	/**
	 * The leading and trailing spaces are part of the separator text.
	 */
	public static final String NAME_SEPARATOR_TEXT = " NAME ";
	public static final String TEXT_LABEL = "TEXT";
	public static final String LENGTH_LABEL = "LENGTH";
	public static final String FIELD_POS_LABEL = "FIELD_POS";
	public static final String BYTE_FIRST_LABEL = "BYTE_FIRST";
	public static final String BYTE_LAST_LABEL = "BYTE_LAST";
	
	public static final String STATUS_TAG = "STATUS";
	
	public static final String LEVEL_LABEL = "LEVEL";
	
	/**
	 * A private constructor blocks instantiation and, since no other constructor exists,
	 * subclassing too.
	 */
	private RecordType() {}
	
	/**
	 * Retrieves a string name for a give record type
	 * @param type - the constant type of the record input/ouput formatted data (data record, control record, 
	 * idoc header,...)
	 * @return String - the name of the record type
	 */
	public static String typeName(byte type) {
		// A byte outside 0 to 7, such as 8 or a negative value, reaches the default branch instead
		// of throwing.
		switch (type) {
			case TYPE_NONE: return NAME_NONE_TYPE;
			case TYPE_CONTROL: return NAME_CONTROL_RECORD;
			case TYPE_DATA: return NAME_DATA_RECORD;
			case TYPE_STATUS: return NAME_STATUS_RECORD;
			case TYPE_IDOC: return NAME_IDOC;
			case TYPE_GROUP: return NAME_GROUP;
			case TYPE_SEGMENT: return NAME_SEGMENT;
			case TYPE_FIELD: return NAME_FIELD;
			default: return NAME_UNKNOWN_TYPE;
		}
	}

}
