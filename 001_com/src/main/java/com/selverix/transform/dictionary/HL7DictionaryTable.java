/*
 * Holds one code table from the dictionary XML: its ID, type, name and the ordered list of allowed
 * values read from its Value children.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class HL7DictionaryTable
{
	/**
	 * Type value that isHL7Table checks for.
	 */
	private static final String HL7_TABLE = "HL7";

	private String id;
	private String type;
	private String name;
	private List values;

	//-----------------------------------------------------------------------------------
	public HL7DictionaryTable(HL7Dictionary dic, Element table)
	{
		// Attributes and children are read from HL7Dictionary.defaultNamespace, not the ns used by
		// segment and group definitions.
		id = table.getAttributeValue("ID", HL7Dictionary.defaultNamespace);
		type = table.getAttributeValue("Type", HL7Dictionary.defaultNamespace);
		name = table.getAttributeValue("Name", HL7Dictionary.defaultNamespace);
		values = new ArrayList();
		// Only Value children in that namespace become entries, kept in document order.
		Iterator iter = table.getChildren("Value", HL7Dictionary.defaultNamespace).iterator();
		while ( iter.hasNext() )
		{
			Element value = (Element)iter.next();
			values.add( new HL7DictionaryValue(dic, value) );
		}
	}

	//-----------------------------------------------------------------------------------
	public String getID()
	{
		return id;
	}

	//-----------------------------------------------------------------------------------
	public boolean isHL7Table()
	{
		// Exact, case-sensitive comparison against "HL7"; any other type gives false.
		return type.equals(HL7_TABLE);
	}

	//-----------------------------------------------------------------------------------
	public String getName()
	{
		return name;
	}

	//-----------------------------------------------------------------------------------
	public List getValues()
	{
		return values;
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
		sb.append(ind).append("Table").append("::");
		sb.append(" ").append("ID").append("=").append(id);
		sb.append(" ").append("Type").append("=").append(type);
		sb.append(" ").append("Name").append("=").append(name);
		sb.append("\r\n");
		Iterator iter = values.iterator();
		while ( iter.hasNext() )
		{
			HL7DictionaryValue value = (HL7DictionaryValue)iter.next();
			sb.append( value.toString(indent+1) );
		}
		return sb.toString();
	}
}
