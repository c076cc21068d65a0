/*
 * Holds the shared names and defaults for flat data dictionaries: element and attribute names,
 * attribute value strings, data type codes and default separator characters. FlatDataDef copies
 * the three default characters into its escape and separator settings, and Field.check compares
 * its data type case-insensitively against NUMERIC before parsing the value as a long.
 */
package com.selverix.transform.util.flattext;

public class Constant 
{
	//======================
	// Commonly used String
	//======================
	public static final String
		CONTEXT_SEPARATOR = "/";
	
	
	//===============================
	// Escape / separator character
	//===============================
	public static final char DEFAULT_ESCAPE = (char) 0xff;
	/**
	 * Same char value as DEFAULT_ESCAPE; FlatDataDef wraps it with String.valueOf to get a
	 * one-character record separator string.
	 */
	public static final char DEFAULT_RECORD_SEPARATOR = (char) 0xff;
	/**
	 * Also equal to DEFAULT_ESCAPE; Field builds its default delimiter from the same 0xff char
	 * instead of using this constant.
	 */
	public static final char DEFAULT_FIELD_SEPARATOR = (char) 0xff;

	//================================
	// Attribute Values
	//================================
	public static final String ALIGN_MIDDLE = "MIDDLE";
	/**
	 * Alignment is text here, while Field stores it as int constants and defaults to left.
	 */
	public static final String ALIGN_LEFT = "LEFT";
	public static final String ALIGN_RIGHT = "RIGHT";
	
	public static final String TRUE_STRING = "true";
	public static final String FALSE_STRING = "false";

	public static final String MANDATORY_STRING = "M";
	
	//=======================
	// Dictionary definition
	//=======================
	public static final String
		FLATDATADEF_ELEMENT = "FlatDataDef",
		RECORDSET_ELEMENT = "RecordSet",
		RECORDSDEF_ELEMENT = "RecordsDef",
		RECORD_ELEMENT = "Record",
		FIELD_ELEMENT = "Field",
		NESTED_FIELD_ELEMENT = "NestedField";
	
	//==========
	// Attribute
	//==========
	public static final String
		NAME_ATTRIBUTE = "name",
		REF_ATTRIBUTE = "ref",
		ESCAPE_ATTRIBUTE = "escape",
		RECORD_SEPARATOR = "recSep",
		FIELD_SEPARATOR = "fieldSep",
		FIELD_AUTO_TRIM = "fieldAutoTrim",
		DESCRIPTION_ATTRIBUTE = "description",
		MATCHEDVALUE_ATTRIBUTE = "matchedValue",
		LENGTH_ATTRIBUTE = "length",
		FILLERCHAR_ATTRIBUTE = "fillerChar",
		ALIGN_ATTRIBUTE = "align",
		DATATYPE_ATTRIBUTE = "dataType",
		IGNORE_ATTRIBUTE = "ignore",
		SEQUENCE_ATTRIBUTE = "sequence",
		INDEX_ATTRIBUTE = "index",
		REQ_ATTRIBUTE = "req",
		MAX_USE_ATTRIBUTE = "maxUse",
		DELIMITER_ATTRIBUTE = "delimiter";
	
	//==========
	// Data Type
	//==========
	public static final String
		NUMERIC = "N",
		ALPHA_NUMERIC = "AN";
	
	
	//====================
	// Range Type
	//====================
	public static final String
		RANGE = "range";
}
