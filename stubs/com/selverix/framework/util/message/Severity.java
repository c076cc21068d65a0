/* Stand-in for the message severity of the maker's component framework (not available): the
 * levels that GenericMessages and the generated message classes name. */
package com.selverix.framework.util.message;

public final class Severity
{
	public static final Severity DEBUG = new Severity("DEBUG");

	public static final Severity CONFIG = new Severity("CONFIG");

	public static final Severity INFO = new Severity("INFO");

	public static final Severity WARNING = new Severity("WARNING");

	public static final Severity ERROR = new Severity("ERROR");

	public static final Severity FATAL = new Severity("FATAL");

	private final String m_name;

	private Severity(String name)
	{
		m_name = name;
	}

	public String toString()
	{
		return m_name;
	}
}
