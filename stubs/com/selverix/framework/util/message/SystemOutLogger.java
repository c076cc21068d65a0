/* Stand-in for the console logger of the maker's component framework (not available): every level
 * is enabled and each entry is printed on System.out. */
package com.selverix.framework.util.message;

public class SystemOutLogger implements ISelverixLogger
{
	public boolean isDebugEnabled()
	{
		return true;
	}

	public boolean isInfoEnabled(String id)
	{
		return true;
	}

	public boolean isErrorEnabled(String id)
	{
		return true;
	}

	public void log(String text)
	{
		System.out.println(text);
	}

	public void log(BaseMessage message)
	{
		System.out.println(message.toString());
	}
}
