/* Stand-in for the string parameter holder of the maker's d2e library (not available). */
package com.selverix.d2e.parm;

import com.selverix.framework.util.JobVarResolvable;
import com.selverix.framework.util.JobVarResolver;

public class PropertyItemString extends PropertyItemPrimitive
{
	private String m_value = null;

	public PropertyItemString(ParmHandler handler, PropertyInfoString info)
	{
		super(handler, info);
		init();
	}

	public void init()
	{
		setDefault(m_info.getDefaultValue());
	}

	public void init(boolean usePreferredDefaults)
	{
		setDefault(usePreferredDefaults ? m_info.getPreferredDefault() : m_info.getDefaultValue());
	}

	private void setDefault(String value)
	{
		m_resolvable = (JobVarResolvable) JobVarResolver.parse(value);
		m_value = value;
	}

	protected void parseResolvedString(String value)
	{
		m_value = value;
	}

	/**
	 * @return the value, its job-variable references resolved
	 */
	public String getValue()
	{
		resolveAndParse();
		return m_value;
	}

	/**
	 * Sets the value as it is: no job variable in it is resolved.
	 */
	public void setValue(String value) throws ParmException
	{
		m_resolvable = null;
		m_value = value;
	}

	public String getValueAsString()
	{
		return m_resolvable != null ? m_resolvable.toString() : m_value;
	}

	public boolean isDefaultValue()
	{
		String def = m_info.getDefaultValue();
		String value = getUnresolvedValue();
		return def == null ? value == null : def.equals(value);
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof PropertyItemString))
		{
			return false;
		}
		String a = getUnresolvedValue();
		String b = ((PropertyItemString) other).getUnresolvedValue();
		return a == null ? b == null : a.equals(b);
	}
}
