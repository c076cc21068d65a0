/* Stand-in for the debug context of the maker's d2e utility library (not available): a named
 * trace point that writes to System.err when Debug has enabled its name (or a prefix of it) at
 * the level asked for. */
package com.selverix.d2e.util.debug;

public class DebugContext
{
	/** Level at which entry and exit are traced. */
	public static final int TRACE_LEVEL = 20;

	private final String m_name;

	private int m_level = 0;

	private int m_version = -1;

	DebugContext(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * @return true when this context is enabled at level or above
	 */
	public boolean isEnabled(int level)
	{
		Debug debug = Debug.getInstance();
		int version = debug.getVersion();
		if (version != m_version)
		{
			m_level = debug.getLevelFor(m_name);
			m_version = version;
		}
		return m_level > 0 && m_level >= level;
	}

	public void log(int level, String text)
	{
		if (isEnabled(level))
		{
			Debug.getInstance().write(m_name, text);
		}
	}

	public void entry()
	{
		log(TRACE_LEVEL, "entry");
	}

	public void exit()
	{
		log(TRACE_LEVEL, "exit");
	}

	public void exit(Object rc)
	{
		log(TRACE_LEVEL, "exit: " + rc);
	}

	public void exit(boolean rc)
	{
		log(TRACE_LEVEL, "exit: " + rc);
	}

	public void exit(int rc)
	{
		log(TRACE_LEVEL, "exit: " + rc);
	}

	public void exit(long rc)
	{
		log(TRACE_LEVEL, "exit: " + rc);
	}

	/**
	 * Writes the exception with its stack trace when the context is enabled at any level.
	 */
	public void exception(Throwable t)
	{
		if (isEnabled(1))
		{
			Debug.getInstance().write(m_name, "exception: " + t);
			t.printStackTrace(Debug.getInstance().getOut());
		}
	}

	public String toString()
	{
		return m_name;
	}
}
