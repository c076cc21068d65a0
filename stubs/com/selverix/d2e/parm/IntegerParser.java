/* Stand-in for the integer parser of the maker's d2e library (not available): a decimal int,
 * surrounding blanks allowed; anything else is a NumberFormatException. */
package com.selverix.d2e.parm;

public final class IntegerParser
{
	private IntegerParser()
	{
	}

	public static int parseInt(String value)
	{
		if (value == null)
		{
			throw new NumberFormatException("Not an integer: null");
		}
		return Integer.parseInt(value.trim());
	}
}
