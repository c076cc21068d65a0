/* Stand-in for a parameter error message of the maker's d2e library (not available): an id, the
 * parameter's name and the values, formatted with the id's text. */
package com.selverix.d2e.parm;

import java.text.MessageFormat;

public class ParmMessage
{
	private final ParmMessageID m_id;

	private final Object[] m_args;

	public ParmMessage(ParmMessageID id, String parmName, Object... values)
	{
		m_id = id;
		m_args = new Object[values.length + 1];
		m_args[0] = parmName;
		for (int i = 0; i < values.length; i++)
		{
			// Numbers are shown as they are, without grouping.
			m_args[i + 1] = values[i] instanceof Number ? values[i].toString() : values[i];
		}
	}

	public String toString()
	{
		return m_id + ": " + MessageFormat.format(m_id.getPattern().replace("'", "''"), m_args);
	}
}
