/* Stand-in for the boolean parser of the maker's d2e library (not available): true/false, yes/no,
 * on/off and 1/0 in any case; anything else is a NumberFormatException. */
package com.selverix.d2e.parm;

public final class BooleanParser
{
	private BooleanParser()
	{
	}

	public static boolean parseBoolean(String value)
	{
		String v = value == null ? "" : value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1"))
		{
			return true;
		}
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0"))
		{
			return false;
		}
		throw new NumberFormatException("Not a boolean: \"" + value + "\"");
	}
}
