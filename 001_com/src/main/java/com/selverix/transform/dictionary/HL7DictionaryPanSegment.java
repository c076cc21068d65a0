/*
 * Contract shared by segment references, groups and messages, which validate against input or
 * output locators and return one of the four codes below.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputLocator;

import java.util.List;

import org.jdom.Element;

public interface HL7DictionaryPanSegment
{
	//---------------------------------------------------------------------------
	public static final int ERROR_ID = 3; // Error Input Data ID so continue
	//---------------------------------------------------------------------------
	public static final int ERROR_BODY = 2; // Error Input Data Body
	//---------------------------------------------------------------------------
	public static final int CORRECT = 1; // Perfect Input Data Body
	//---------------------------------------------------------------------------
	public static final int NOT_APPLIED = 0; // other
	//---------------------------------------------------------------------------

	//-----------------------------------------------------------------------------------
	public abstract Element getDictionary()
		throws HL7DictionaryException;

	//-----------------------------------------------------------------------------------
	public abstract String getID();

	//-----------------------------------------------------------------------------------
	public abstract int getMin();

	//-----------------------------------------------------------------------------------
	public abstract int getMax();

	//-----------------------------------------------------------------------------------
	public abstract List getPanSegments();

	//-----------------------------------------------------------------------------------
	public abstract int validate(HL7InputLocator locator);

	//-----------------------------------------------------------------------------------
	public abstract int validate(HL7OutputLocator locator);

	//-----------------------------------------------------------------------------------
	public abstract String toString(int indent);
}
