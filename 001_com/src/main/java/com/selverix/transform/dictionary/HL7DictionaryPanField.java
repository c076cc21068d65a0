/*
 * Contract for a field definition inside a segment: it checks one field against the input or
 * output locator and renders its dictionary element.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputLocator;

import org.jdom.Element;

public interface HL7DictionaryPanField
{
	//-----------------------------------------------------------------------------------
	public abstract Element getDictionary(String segmentID)
		throws HL7DictionaryException;

	//-----------------------------------------------------------------------------------
	public abstract boolean validate(HL7InputLocator locator, String segmentID);

	//-----------------------------------------------------------------------------------
	public abstract boolean validate(HL7OutputLocator locator, int fieldIndex);

	//-----------------------------------------------------------------------------------
	public abstract String toString(int indent);
}
