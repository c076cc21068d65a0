/*
 * Holds one parsed element value with a one-based position and its line number. getValue strips
 * escape marks only when the escape character is nonzero.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.EDIToolkit;

/**
 * EDI data element value with its position and line number
 */
public class DataElement {

	public DataElement( char mark, String _value, int _position, int _lineNo ) {
		// Stores one more than the index passed in, so an element at index 0 reports position 1.
		position = _position + 1;
		lineNumber = _lineNo;
		value 	= _value;
		escapeMark = mark;
	}

	public int position;
	public int lineNumber;
	public String value;
	public char escapeMark;

	public String getValue() {
		return (escapeMark != (char)0) ?
			EDIToolkit.clearEscapeMarks( escapeMark, value ) : value;
	}

	@Override
	public String toString() {
		return getValue()+"("+position+")";
	}
}
