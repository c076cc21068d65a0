package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.ParseCursor;

import java.util.List;

import org.jdom.Element;

/**
 * Interface StructureNode should be implemented by data objects representing valid
 * HL7 data structure elements.
 *<br>
 * This interface should ensure both valid structure of HL7 dictionary objects
 * and available mechanisms for matching HL7 dictionary elements against input
 * data objects.
 */
public interface StructureNode
{
	/**
	 * NOT_MATCHED must stay 0 and the others positive, because callers sum the child results and
	 * read a total of 0 as no child matched. ERROR and STOP end a sequence of children early.
	 */
	public static final int ERROR 		= 3;
	public static final int STOP		= 2;
	public static final int MATCHED		= 1;
	public static final int NOT_MATCHED = 0;


	/**
	 * Builds instance of an XML object that represents current dictionary object together
	 * with all nested dictionary elements.
	 * <br>This method is used to dump dictionary data in XML form.
	 *
	 * @return Instance of the tree-like XML object.
	 *
	 * @throws DictionaryException Such exception can be thrown if there are violations
	 * found in the data structure.
	 */
	public Element toElement() throws DictionaryException;


	/**
	 * Gets identifier of the current object.
	 * <br>For message definition (<code>MessageDefinition</code>) it returns message type;
	 * for group definition it returns ID of the group (as declared in the dictionary);
	 * for segment reference (<code>SegmentRef</code>) segment ID is taken.
	 *
	 * @return  Identifier of <b>this</b> structure object.
	 */
	public String getId();


	/**
	 * Gets minimum occurrence count of <b>this</b> structure element (message, segment, or group).
	 *
	 * @return  Minimum occurrence count for <b>this</b> structure element.
	 */
	public int getMin();


	/**
	 * Gets maximum occurrence count of <b>this</b> structure element (message, segment, or group).
	 *
	 * @return  Maximum occurrence count for <b>this</b> structure element.
	 */
	public int getMax();


	/**
	 * Gets list of nested structural elements of <b>this</b> structural object.
	 *
	 * @return  Collection of structural objects nested within <b>this</b> one.
	 */
	public List getChildren();


	/**
	 * Matches <b>this</b> structure element against the corresponding input structure element.
	 *
	 * @param locator Pointer to the followed input structure (parser object).
	 *
	 * @return Matching status: {@link #NOT_MATCHED}, {@link #MATCHED}, {@link #STOP} or {@link #ERROR}.
	 */
	public int match(ParseCursor locator);


	/**
	 * Matches <b>this</b> structure element against the corresponding output structure element.
	 *
	 * @param locator Pointer to the followed output structure.
	 *
	 * @return Matching status: {@link #NOT_MATCHED}, {@link #MATCHED}, {@link #STOP} or {@link #ERROR}.
	 */
	public int matchOutput(Hl7Cursor locator);


	/**
	 * Returns description of <b>this</b> structure element in the same format as used by HL7 dictionary
	 * parser.
	 * <br>The method performs recursive tracking of the entire data structure tree (starting from the
	 * current node).
	 *
	 * @param indent The level of indentation.
	 *
	 * @return  String representation of given structure element according to dictionary syntax.
	 */
	public String describe(int indent);

}
