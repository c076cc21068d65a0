/*
 * Holds one code from a line: either a literal string or an inclusive range between two codes of
 * equal length, compared as base-36 numbers in which digits count 0-9 and uppercase letters 10-35.
 * The two-argument constructor orders the ends by that number. matches tests a candidate against
 * the literal or the range. expand lists every code in the range by stepping an odometer over the
 * start code until its number reaches the end's.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.List;

class CodeRange
{
	String literal;
	String from, to;
	private int fromHash, toHash;

	CodeRange(String value)
	{
		literal = value;
	}

	/**
	 * Swaps the ends when needed so that fromHash never exceeds toHash; equal length and matching
	 * character kinds are checked by the line parser before this is called.
	 */
	CodeRange(String value1, String value2)
	{
		from = value1;
		fromHash = hashOf(from);
		to = value2;
		toHash = hashOf(to);
		if (fromHash > toHash) {
			int temp = fromHash;
			fromHash = toHash;
			toHash = temp;
			from = value2;
			to = value1;
		}
	}

	public String[] getValues()
	{
		return (String[]) (expand().toArray(new String[0]));
	}

	List expand()
	{
		List ret = new ArrayList();
		if (literal != null)
			ret.add(literal);
		else
		{
			char[] cs = from.toCharArray();
			int li = cs.length - 1;
			// Counts like an odometer from the right: 9 wraps to 0 and Z wraps to A, carrying
			// leftward. For A8:B0 (368 to 396) it emits A8 and A9, then stops at B0, which is
			// added after the loop.
			for (int h = fromHash; h < toHash; h = hashOfChars(cs))
			{
				ret.add(new String(cs));
				for (int n = li; n >= 0; n --)
				{
					char c = cs[n];
					if (Character.isDigit(c))
					{
						c ++;
						if (!Character.isDigit(c))
							c = '0';
						else
						{
							cs[n] = c;
							break;
						}
					}
					else
					{
						c ++;
						if (!Character.isUpperCase(c))
							c = 'A';
						else
						{
							cs[n] = c;
							break;
						}
					}
					cs[n] = c;
				}
			}
			ret.add(to);
		}
		return ret;
	}

	public boolean matches(String value)
	{
		boolean ret = false;
		if (literal != null)
			ret = literal.equals(value);
		else
		{
			// A value of a different length never matches, nor does one with a digit or uppercase
			// letter where the start code has none; only then are the numeric bounds checked.
			if (value.length() == from.length())
			{
				ret = true;
				int len = value.length();
				for (int n=0; n<len; n++)
				{
					char c = value.charAt(n), c1 = from.charAt(n);
					if ((Character.isDigit(c) && !Character.isDigit(c1))
						|| (Character.isUpperCase(c) && !Character.isUpperCase(c1)))
					{
						ret = false;
						break;
					}
				}
				if (ret)
				{
					int hashValue = hashOf(value);
					ret = fromHash <= hashValue && hashValue <= toHash;
				}
			}
		}
		return ret;
	}

	private static int hashOf(String value)
	{
		return hashOfChars(value.toCharArray());
	}

	/**
	 * Characters that are neither digits nor uppercase letters count as zero, so A1 gives
	 * 10*36+1=361.
	 */
	private static int hashOfChars(char[] value)
	{
		int v = 0, u = 1;
		for (int n=value.length - 1; n>=0; n--)
		{
			char c = value[n];
			int i = 0;
			if (Character.isDigit(c))
				i = c - '0';
			else
			if (Character.isUpperCase(c))
				i = c - 'A' + 10;
			v += u * i;
			u *= 36;
		}
		return v;
	}

	public String toString()
	{
		return format("");
	}

	String format(String tab)
	{
		StringBuffer sb = new StringBuffer(tab);
		if (literal != null)
			sb.append(literal);
		else
			sb.append(from + ":" + to);
		return sb.toString();
	}

	public static void main(String[] args)
	{
		CodeRange code = new CodeRange("", "");
		String[] values = code.getValues();
		for (int n=0; n<values.length; n++)
			System.out.print(values[n] + " ");
		System.out.println();
	}
}
