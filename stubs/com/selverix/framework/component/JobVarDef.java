/* Stand-in for the job-variable definition of the maker's component framework (not available):
 * name, description, default value and type of a job variable a component needs. */
package com.selverix.framework.component;

public class JobVarDef
{
	public static final JobVarDef[] EMPTY_ARRAY = new JobVarDef[0];

	private final String m_name;

	private final String m_description;

	private final String m_defaultValue;

	private final int m_type;

	public JobVarDef(String name, String description, String defaultValue, int type)
	{
		m_name = name;
		m_description = description;
		m_defaultValue = defaultValue;
		m_type = type;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDefaultValue()
	{
		return m_defaultValue;
	}

	public String toString()
	{
		return m_name + "=" + m_defaultValue;
	}
}
