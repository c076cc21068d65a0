/*
 * Holds one segment definition from the dictionary XML: an ID, a name and its ordered field
 * definitions. Validation walks the fields in order and stops at the first one that fails. On
 * input it wraps the fields in a subtree named after the segment ID; on output it hands each field
 * its 1-based position. HL7DictionarySegmentID instances look these definitions up by ID.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class HL7DictionarySegment
{
	private String id;
	private String name;
	private List fields;

	//-----------------------------------------------------------------------------------
	public HL7DictionarySegment(HL7Dictionary dic, Element segment)
	{
		id = segment.getAttributeValue("ID", HL7Dictionary.ns);
		name = segment.getAttributeValue("Name", HL7Dictionary.ns);
		fields = new ArrayList();
		Iterator iter = segment.getChildren().iterator();
		while ( iter.hasNext() )
		{
			Element field = (Element)iter.next();
			// This local name shadows the field assigned just above, so the loop does not change
			// the segment name.
			String name = field.getName();
			Namespace ns = field.getNamespace();
			HL7DictionaryPanField pan = null;
			if ( name.equals("Field") && ns.equals(HL7Dictionary.ns) )
			{
				HL7DictionaryField dicField = new HL7DictionaryField(dic, field);
				// A plain Field element that repeats more than once is wrapped in
				// HL7DictionaryFieldRepeat, the same type a FieldRepeat element produces.
				if ( dicField.getRepetition() > 1 )
					pan = new HL7DictionaryFieldRepeat(dic, dicField);
				else
					pan = dicField;
			}
			else
			{
				if ( name.equals("FieldRepeat") && ns.equals(HL7Dictionary.ns) )
					pan = new HL7DictionaryFieldRepeat(dic, field);
			}
			// Children with any other name or namespace produce no entry.
			if ( pan != null )
				fields.add(pan);
		}
	}

	//-----------------------------------------------------------------------------------
	public String getID()
	{
		return id;
	}

	//-----------------------------------------------------------------------------------
	public String getName()
	{
		return name;
	}

	//-----------------------------------------------------------------------------------
	public List getFields()
	{
		return fields;
	}

	//-----------------------------------------------------------------------------------
	public Element getDictionary()
		throws HL7DictionaryException
	{
		Element dicRoot = new Element(id);
		// Named by the segment ID, carrying the name as text before the field elements.
		dicRoot.addContent(name);
		Iterator iter = fields.iterator();
		while ( iter.hasNext() )
		{
			HL7DictionaryPanField field = (HL7DictionaryPanField)iter.next();
			dicRoot.addContent( field.getDictionary(id) );
		}
		return dicRoot;
	}


	//-----------------------------------------------------------------------------------
	public boolean validate(HL7InputLocator locator)
	{
		locator.startSubtree(id);
		boolean ret = true;
		Iterator iter = fields.iterator();
		while ( iter.hasNext() )
		{
			HL7DictionaryPanField field = (HL7DictionaryPanField)iter.next();
			if ( ! field.validate(locator, id) )
			{
				ret = false;
				break;
			}
		}
		// Closed even after a failing field, keeping the locator's subtree nesting balanced.
		locator.endSubtree(false, true);
		return ret;
	}

	//-----------------------------------------------------------------------------------
	public boolean validate(HL7OutputLocator locator)
	{
		// An empty field list validates as true.
		boolean ret = true;
		int size = fields.size();
		for ( int n=0; n<size; n++ )
		{
			HL7DictionaryPanField field = (HL7DictionaryPanField)fields.get(n);
			// Positions are 1-based: the third field in the list is validated as index 3.
			if ( ! field.validate(locator, n+1) )
			{
				ret = false;
				break;
			}
		}
		return ret;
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
		sb.append(ind).append("Segment").append("::");
		sb.append(" ").append("ID").append("=").append(id);
		sb.append(" ").append("Name").append("=").append(name);
		sb.append("\r\n");
		Iterator iter = fields.iterator();
		while ( iter.hasNext() )
		{
			HL7DictionaryPanField field = (HL7DictionaryPanField)iter.next();
			sb.append( field.toString(indent+1) );
		}
		return sb.toString();
	}
}
