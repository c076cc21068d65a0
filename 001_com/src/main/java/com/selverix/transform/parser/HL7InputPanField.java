package com.selverix.transform.parser;

/**
 * The basic structure of HL7 input uses the pan [Prefixed At Name].
 * For example: field.subfield[Position]
 * It is obvious field means like 1, 2, 3 ... , and subfield means like .1, .2, .3 ...
 * and position is from "zero" to "up". 
 * There are three kinds of Pan for a leaf node:
 * 1. Field.[Position]
 * 2. Field.Subfield[Position]
 * 3. Subfield.Subfield[Position]
 */
public interface HL7InputPanField {

	/**
	 * Redeclared so callers holding only this interface can dump a field; toString(int) gives the
	 * indented form.
	 */
	public String toString();

	/**
	 * Returns a textual dump of this field, indented by the given level.
	 */
	public String toString(int indent);
}
