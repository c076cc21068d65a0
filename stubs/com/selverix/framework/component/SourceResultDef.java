/* Stand-in for the source/result definition of the maker's component framework (not available):
 * the name and description of an input or result a component needs or creates, with the two
 * flags the callers pass. */
package com.selverix.framework.component;

public class SourceResultDef
{
	private final String m_name;

	private final String m_description;

	private final boolean m_required;

	private final boolean m_shared;

	public SourceResultDef(String name, String description)
	{
		this(name, description, false, false);
	}

	public SourceResultDef(String name, String description, boolean required, boolean shared)
	{
		m_name = name;
		m_description = description;
		m_required = required;
		m_shared = shared;
	}

	public String getName()
	{
		return m_name;
	}

	public String toString()
	{
		return m_name + ": " + m_description;
	}
}
