/*
 * Holds a repeated field. Its raw text is split on the header's repetition separator, and each
 * occurrence becomes an HL7InputField, which splits further into components and subcomponents. The
 * locator steps through these occurrences with pFieldRepetition.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HL7InputFieldRepetition implements HL7InputPanField, HL7StringChoppingCallback
{
	/* repetition in its original form */
	private String repetition;

	/* list of fields */
	private List fields;

	/* header */
	private HL7InputHeader header;

	public HL7InputFieldRepetition(HL7InputHeader header, String repetition)
	{
		this.header = header;
		this.repetition = repetition;
		fields = new ArrayList();
		HL7Toolkit.chopString(repetition, header.getRepetitionSeparator(), this);
	}

	public void stringChip(String field)
	{
		fields.add(new HL7InputField(header, field));
	}

	public String getRepetiton()
	{
		return repetition;
	}

	public List getFields()
	{
		return fields;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Repetition: ").append(repetition);
		// Unlike fields and components, every occurrence is printed, even when there is only one.
		for (Iterator iter = fields.iterator(); iter.hasNext();)
		{
			HL7InputField field = (HL7InputField) iter.next();
			sb.append("\n").append(field.toString(indent + 1));
		}
		return sb.toString();
	}
}
