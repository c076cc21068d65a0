/* Stand-in for the message ids of parameter errors of the maker's d2e library (not available):
 * each id with its text; {0} is the parameter's name, {1}... the values. */
package com.selverix.d2e.parm;

public final class ParmMessageID
{
	public static final ParmMessageID INVALID_BOOLEAN = new ParmMessageID("INVALID_BOOLEAN", "{0}: \"{1}\" is not a boolean");

	public static final ParmMessageID INVALID_ENUM = new ParmMessageID("INVALID_ENUM", "{0}: \"{1}\" is not one of the allowed values");

	public static final ParmMessageID INVALID_INT = new ParmMessageID("INVALID_INT", "{0}: \"{1}\" is not an integer");

	public static final ParmMessageID INVALID_MAX = new ParmMessageID("INVALID_MAX", "{0}: {1} is greater than the maximum {2}");

	public static final ParmMessageID INVALID_MINMAX = new ParmMessageID("INVALID_MINMAX", "{0}: {1} is not between {2} and {3}");

	public static final ParmMessageID UNKNOWN_PARM = new ParmMessageID("UNKNOWN_PARM", "{0}: no such parameter");

	private final String m_name;

	private final String m_pattern;

	private ParmMessageID(String name, String pattern)
	{
		m_name = name;
		m_pattern = pattern;
	}

	String getPattern()
	{
		return m_pattern;
	}

	public String toString()
	{
		return m_name;
	}
}
