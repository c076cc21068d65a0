package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.ParseCursor;

import org.jdom.Element;

/**
 * Interface FieldEntry is implemented by objects representing HL7 fields in the dictionary:
 *  <code>Field</code>, <code>FieldRepeat</code>.
 */
public interface FieldEntry
{
	/**
	 * Builds instance of an XML object representing current field definition together with all consisting
	 * datatype(s).<br>
	 * This method is used to dump dictionary data in XML form.
	 *
	 * @param segmentID Segment identifier (path).
	 *
	 * @return  Instance of the tree-like XML object.
	 *
	 * @throws  DictionaryException If field definition or one of its nested entries is not found.
	 */
	public Element toElement(String segmentID) throws DictionaryException;


	/**
	 * Validates a single field definition against current input structure.
	 * <br>This method checks single field occurrence in the input structure.
	 *
	 * @param locator Pointer to current input structure.
	 * @param segmentID Segment identifier (path).
	 *
	 * @return <b>true</b> if the input field is consistent with the definition, otherwise return value
	 * is <b>false</b>.
	 */
	public boolean validateInput(ParseCursor locator, String segmentID);


	/**
	 * Validates a single field definition against current output structure.
	 * <br>This method checks single field occurrence in the output structure.
	 *
	 * @param locator Pointer to current output structure.
	 * @param seq     Numeric identifier of the field.
	 *
	 * @return <b>true</b> if the output field is consistent with the definition, otherwise return value
	 * is <b>false</b>.
	 */
	public boolean validateOutput(Hl7Cursor locator, int seq);


	/**
	 * Converts internal data store of the field entry to string (textual) format used in HL7
	 * dictionary files.
	 *
	 * @param indent The level of indentation while forming output string representation.
	 *
	 * @return String representation of an HL7 field definition.
	 */
	public String describe(int indent);

}
