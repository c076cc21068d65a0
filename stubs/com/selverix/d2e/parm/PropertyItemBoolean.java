/* Stand-in for the boolean parameter holder of the maker's d2e library (not available); the text
 * is read by BooleanParser. */
package com.selverix.d2e.parm;

public class PropertyItemBoolean extends PropertyItemPrimitive
{
	private boolean m_value = false;

	public PropertyItemBoolean(ParmHandler handler, PropertyInfoBoolean info)
	{
		super(handler, info);
		init();
	}

	public void init()
	{
		m_resolvable = null;
		m_value = ((PropertyInfoBoolean) m_info).getDefaultBoolean();
	}

	public void init(boolean usePreferredDefaults)
	{
		m_resolvable = null;
		PropertyInfoBoolean info = (PropertyInfoBoolean) m_info;
		m_value = usePreferredDefaults ? info.getPreferredBoolean() : info.getDefaultBoolean();
	}

	protected void parseResolvedString(String value) throws ParmException
	{
		try
		{
			m_value = BooleanParser.parseBoolean(value);
		}
		catch (NumberFormatException e)
		{
			throw new ParmException(new ParmMessage(ParmMessageID.INVALID_BOOLEAN, m_info.getName(), value));
		}
	}

	public boolean getValue()
	{
		resolveAndParse();
		return m_value;
	}

	public void setValue(boolean value) throws ParmException
	{
		m_resolvable = null;
		m_value = value;
	}

	public String getValueAsString()
	{
		return m_resolvable != null ? m_resolvable.toString() : String.valueOf(m_value);
	}

	public boolean isDefaultValue()
	{
		return m_resolvable == null && m_value == ((PropertyInfoBoolean) m_info).getDefaultBoolean();
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof PropertyItemBoolean))
		{
			return false;
		}
		return getUnresolvedValue().equals(((PropertyItemBoolean) other).getUnresolvedValue());
	}
}
