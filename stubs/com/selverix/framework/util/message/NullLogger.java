/* Stand-in for the silent logger of the maker's component framework (not available): nothing is
 * enabled and every log call is dropped. */
package com.selverix.framework.util.message;

public class NullLogger implements ISelverixLogger
{
	public boolean isDebugEnabled()
	{
		return false;
	}

	public boolean isInfoEnabled(String id)
	{
		return false;
	}

	public boolean isErrorEnabled(String id)
	{
		return false;
	}

	public void log(String text)
	{
	}

	public void log(BaseMessage message)
	{
	}
}
