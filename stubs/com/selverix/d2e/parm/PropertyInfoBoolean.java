/* Stand-in for the description of a boolean parameter of the maker's d2e library (not available):
 * the default and the preferred default, as text and as booleans. */
package com.selverix.d2e.parm;

public class PropertyInfoBoolean extends PropertyInfo
{
	private final boolean m_default;

	private final boolean m_preferred;

	public PropertyInfoBoolean(String name, int repeats, String defaultValue, String description, boolean defaultBoolean,
			String preferredDefault, boolean preferredBoolean)
	{
		super(name, TYPE_BOOLEAN, repeats, defaultValue, description, preferredDefault);
		m_default = defaultBoolean;
		m_preferred = preferredBoolean;
	}

	public boolean getDefaultBoolean()
	{
		return m_default;
	}

	public boolean getPreferredBoolean()
	{
		return m_preferred;
	}
}
