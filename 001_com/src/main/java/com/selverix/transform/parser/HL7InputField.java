/*
 * Holds one field's raw text and its components, and implements HL7InputPanField, as does
 * HL7InputFieldRepetition. With a header, the text is split on the header's component separator,
 * and each piece becomes an HL7InputComponent that is split again into subcomponents with the same
 * header. The text-only constructor, which HL7InputHeader uses for its separator fields, leaves
 * the components empty.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HL7InputField implements HL7InputPanField, HL7StringChoppingCallback
{
	/* field in it's original form */
	private String field;

	/* list of components */
	private List components;

	/* header */
	private HL7InputHeader header;

	public HL7InputField(HL7InputHeader header, String field)
	{
		this.header = header;
		this.field = field;
		components = new ArrayList();
		HL7Toolkit.chopString(field, header.getComponentSeparator(), this);
	}

	public HL7InputField(String field)
	{
		this.field = field;
		components = new ArrayList();
	}

	public void stringChip(String component)
	{
		// Uses the stored header, so it is reached only through the header constructor; the
		// text-only constructor never splits.
		components.add(new HL7InputComponent(header, component));
	}

	public String getField()
	{
		return field;
	}

	public List getComponents()
	{
		return components;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Field: ").append(field);
		// Components are printed one level deeper, and only when there are at least two.
		if (components.size() > 1)
			for (Iterator iter = components.iterator(); iter.hasNext();)
			{
				HL7InputComponent component = (HL7InputComponent) iter.next();
				sb.append("\n").append(component.toString(indent + 1));
			}
		return sb.toString();
	}
}
