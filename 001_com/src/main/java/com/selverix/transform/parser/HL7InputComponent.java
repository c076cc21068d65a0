/*
 * Holds one component's raw text and its subcomponents. The header constructor splits the text on
 * the header's subcomponent separator, and chopString hands each piece back through stringChip,
 * which wraps it as an HL7InputSubcomponent. The text-only constructor leaves the subcomponent
 * list empty.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7StringChoppingCallback;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HL7InputComponent implements HL7StringChoppingCallback
{
	/* component in original form */
	private String component;

	/* list of subcomponents */
	private List subcomponents;

	/* header */
	private HL7InputHeader header;

	public HL7InputComponent(HL7InputHeader header, String component)
	{
		this.header = header;
		this.component = component;
		subcomponents = new ArrayList();
		// The list must exist before this call, because stringChip appends to it.
		HL7Toolkit.chopString(component, header.getSubcomponentSeparator(), this);
	}

	public HL7InputComponent(String component)
	{
		this.component = component;
		subcomponents = new ArrayList();
	}

	public void stringChip(String subcomponent)
	{
		subcomponents.add(new HL7InputSubcomponent(subcomponent));
	}

	public String getComponent()
	{
		return component;
	}

	public List getSubcomponents()
	{
		return subcomponents;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Component: ").append(component);
		// Subcomponents are printed one level deeper, and only when there are at least two.
		if (subcomponents.size() > 1)
			for (Iterator iter = subcomponents.iterator(); iter.hasNext();)
			{
				HL7InputSubcomponent subcomponent = (HL7InputSubcomponent) iter.next();
				sb.append("\n").append(subcomponent.toString(indent + 1));
			}
		return sb.toString();
	}
}
