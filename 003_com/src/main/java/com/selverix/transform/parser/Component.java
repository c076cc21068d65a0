package com.selverix.transform.parser;

import com.selverix.transform.util.EdiSegmentUtil;
import com.selverix.transform.util.Node2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* An instance of a "composite-type" data element, split into subcomponents
* by the segment's subcomponent separator.
*/
public class Component implements Node2
{
	private MshSegment spec;
	/**
	* element name, if present
	*/
	private String name;
	/**
	* List of Subcomponent
	*/
	private List subcomponents;


	/**
	 * name keeps the whole unsplit text, and this component is passed to the tokenizer as the
	 * target for the pieces split at the spec's subcomponent separator.
	 */
	public Component(MshSegment spec, String txt)
	{
		this.spec = spec;
		name = txt;
		subcomponents = new ArrayList();
		EdiSegmentUtil.tokenize(txt, spec.getSubcomponentSeparator(),this);
	}

	/**
	 * Has no spec and does no splitting, so subcomponents stay empty until addSubcomponent is
	 * called.
	 */
	public Component(String txt)
	{
		name = txt;
		subcomponents = new ArrayList();
	}

	public void addSubcomponent(String txt)
	{
		subcomponents.add(new Subcomponent(txt));
	}

	public String getName()
	{
		return name;
	}

	public List getSubcomponents()
	{
		return subcomponents;
	}

	

	public String toString()
	{
		return describe(0);
	}

	/**
	 * Describes this component and, if it has more than one, its subcomponents.
	 *
	 * @param indent the indentation level
	 * @return the indented description
	 */
	public String describe(int indent)
	{
		String ind = EdiSegmentUtil.indent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Component: ").append(name);
		// With zero or one subcomponent only the name line is printed.
		if (subcomponents.size() > 1)
		{
			Iterator iter = subcomponents.iterator();
			while(iter.hasNext())
			{
				Subcomponent subcomponent = (Subcomponent) iter.next();
				sb.append("\n").append(subcomponent.toStringIndented(indent + 1));
			}
		}
		return sb.toString();
	}
}
