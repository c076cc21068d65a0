/*
 * Holds one allowed code of a table: the Value attribute as the code and the element's text as its
 * description.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.HL7Toolkit;

import org.jdom.Element;

public class HL7DictionaryValue
{
	private String value;
	private String description;

	//-----------------------------------------------------------------------------------
	public HL7DictionaryValue(HL7Dictionary dic, Element v)
	{
		value = v.getAttributeValue("Value", HL7Dictionary.defaultNamespace);
		// getTextNormalize trims the text and collapses internal whitespace runs to single spaces,
		// so a description split over lines becomes one line.
		description = v.getTextNormalize();
	}

	//-----------------------------------------------------------------------------------
	public String getValue()
	{
		return value;
	}

	//-----------------------------------------------------------------------------------
	public String getDescription()
	{
		return description;
	}

	//-----------------------------------------------------------------------------------
	public String toString()
	{
		return toString(0);
	}

	//-----------------------------------------------------------------------------------
	public String toString(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Value").append("::");
		sb.append(" ").append("Value").append("=").append(value);
		sb.append(" ").append("description").append("=").append(description);
		sb.append("\r\n");
		return sb.toString();
	}
}
