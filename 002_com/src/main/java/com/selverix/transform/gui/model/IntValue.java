/*
 * Holds an integer setting as normalized decimal text or the word INF, with Integer.MIN_VALUE
 * marking an unset value that getValue reports as null. Other text is rejected with
 * NumberFormatException.
 */
package com.selverix.transform.gui.model;

public class IntValue
{
	private String value;

	public static final String INF="INF";

	public IntValue(int i)
	{ this(i+""); }

	public IntValue(String i)
	{
		if (i.length()>0)
			assign(i);
		else assign(Integer.MIN_VALUE+"");
	}

	public void setValue(int i)
	{
		if (i==Integer.MIN_VALUE)
			value=null;
		else setValue(i+"");
	}

	public void assign(String i)
	{ setValue(i); }

	public String getValue()
	{
		// a cleared value is stored as null
		if (value==null || value.equals(Integer.MIN_VALUE+""))
			return null;
		return value;
	}

	public static boolean isValidInt(int i)
	{ return isValidString(i+""); }

	public static boolean isValidString(String i)
	{
		try
		{ Integer.parseInt(i); return true; }
		catch (NumberFormatException nfe)
		{
			if (i.equalsIgnoreCase(INF))
				return true;
			return false;
		}
	}

	/**
	 * Parsing normalizes the text, e.g. "007" is stored as "7"; "inf" in any letter case is stored
	 * as INF.
	 */
	public void setValue(String i)
	{
		try
		{ value=Integer.parseInt(i)+""; }
		catch (NumberFormatException nfe)
		{
			if (i.equalsIgnoreCase(INF))
				value=INF;
			else throw nfe;
		}
	}
}
