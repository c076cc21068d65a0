/* Stand-in for the exception helpers of the maker's d2e utility library (not available). */
package com.selverix.d2e.exceptions;

public final class ExceptionUtil
{
	private ExceptionUtil()
	{
	}

	/**
	 * @return class name and message of the innermost cause of t, e.g.
	 *         "java.io.FileNotFoundException: a.lic"
	 */
	public static String getRootCauseDescription(Throwable t)
	{
		if (t == null)
		{
			return "";
		}
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root)
		{
			root = root.getCause();
		}
		return root.toString();
	}
}
