/*
 * Represents one bracketed code set of a line and answers which values it yields and whether a
 * value belongs to it. A set may chain to an earlier set of the same line through previous, a
 * 1-based index into the owner's codeSets, and both value collection and matching recurse down
 * that chain. Dictionary values come from the owner's main partitions: all of them, a listed
 * subset, or, with minus, the inherited values with the listed ones removed. Set values are the
 * set's own codes plus those inherited.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CodeSet
{
	CodeSetLine entry; // back pointer ...
	int ordinal; //0 is null
	int previous; //0 is null, 1 is first codeSet
	boolean minus;
	boolean dicAll;
	/**
	 * Partitions (lists of lists of CodeRange) as built by the line parser; dicValues is non-null
	 * whenever dicAll is false, which the minus branches rely on.
	 */
	List dicValues, setValues;
	List locations;

	CodeSet(CodeSetLine code, int ordinal, int previous, boolean minus, boolean dicAll, List dicValues, List setValues)
	{
		this.entry = code;
		this.ordinal = ordinal;
		this.previous = previous;
		this.minus = minus;
		this.dicAll = dicAll;
		this.dicValues = dicValues;
		this.setValues = setValues;
	}

	public String[] getValues()
	{
		String[] ret = null;
		List l = collectValues(0);
		if (l.size() > 0)
			ret = (String[]) l.toArray(new String[0]);
		return ret;
	}

	List collectValues(int part)
	{
		List ret = new ArrayList();
		ret.addAll(collectDictionaryValues(part));
		ret.addAll(collectSetValues(part));
		return ret;
	}

	List collectDictionaryValues(int part)
	{
		List ret = new ArrayList();
		if (dicAll)
			ret = entry.getPartValues(part, 0);
		else
		if (!minus)
		{
			if (dicValues != null && dicValues.size() > 0)
				ret.addAll(CodeSetLine.getPartitionValues(dicValues, part));
			if (previous != 0)
				ret.addAll(((CodeSet) entry.codeSets.get(previous - 1)).collectDictionaryValues(part));
		}
		else
		{
			// With minus, the base is the previous set's dictionary values or, at the head of the
			// chain, every main value; the listed codes are then removed from it.
			if (previous == 0)
				ret = entry.getPartValues(part, 0);
			else
				ret = ((CodeSet) entry.codeSets.get(previous - 1)).collectDictionaryValues(part);
			ret.removeAll(CodeSetLine.getPartitionValues(dicValues, part));
		}
		return ret;
	}

	List collectSetValues(int part)
	{
		List ret = new ArrayList();
		if (setValues != null && setValues.size() > 0)
			ret.addAll(CodeSetLine.getPartitionValues(setValues, part));
		if (previous != 0)
			ret.addAll(((CodeSet) entry.codeSets.get(previous - 1)).collectSetValues(part));
		return ret;
	}

	public boolean matches(String value)
	{
		return matchesPart(value, 0);
	}

	boolean matchesPart(String value, int part)
	{
		boolean ret = false;
		if (dicAll && entry.partitions.size() == 0)
			dicAll = false;
		// A set with no dictionary values, no set values and no predecessor places no restriction
		// and accepts every value.
		if (dicAll || (dicValues != null && dicValues.size() > 0) || (setValues != null && setValues.size() > 0) || previous != 0)
		{
			ret = matchesSet(value, part);
			if (!ret)
				ret = matchesDictionary(value, part);
		}
		else
			ret = true;
		return ret;
	}

	boolean matchesDictionary(String value, int part)
	{
		boolean ret = false;
		if (dicAll)
			ret = entry.matchesPart(value, part, 0);
		else
		if (!minus)
		{
			if (dicValues != null && dicValues.size() > 0)
				ret = CodeSetLine.matchesPartitions(value, dicValues, part);
			if (!ret && previous != 0)
				ret = ((CodeSet) entry.codeSets.get(previous - 1)).matchesDictionary(value, part);
		}
		else
		{
			// A minus set accepts a value only if it is not among the removed codes and still
			// belongs to the base it subtracts from.
			ret = !CodeSetLine.matchesPartitions(value, dicValues, part);
			if (ret)
			{
				if (previous == 0)
					ret = entry.matchesPart(value, part, 0);
				else
					ret = ((CodeSet) entry.codeSets.get(previous - 1)).matchesDictionary(value, part);
			}
		}
		return ret;
	}

	boolean matchesSet(String value, int part)
	{
		boolean ret = false;
		if (setValues != null && setValues.size() > 0)
			ret = CodeSetLine.matchesPartitions(value, setValues, part);
		if (!ret && previous != 0)
			ret = ((CodeSet) entry.codeSets.get(previous - 1)).matchesSet(value, part);
		return ret;
	}

	public String toString()
	{
		return format("");
	}

	String format(String tab)
	{
		StringBuffer sb = new StringBuffer(tab);
		sb.append("[");
		if (ordinal != 0)
			sb.append("(" + ordinal + ")");
		if (previous != 0)
			sb.append("#" + previous + ",");
		if (minus)
			sb.append("-");
		if (dicAll)
			sb.append("*");
		if (dicValues != null)
			CodeSetLine.appendPartitions(dicValues, sb);
		if (setValues != null)
			CodeSetLine.appendPartitions(setValues, sb.append("{")).append("}");
		sb.append("]");
		if (locations != null)
		{
			Iterator iter = locations.iterator();
			while (iter.hasNext())
			{
				String location = (String) iter.next();
				sb.append("+");
				sb.append(location.toString());
			}
		}
		return sb.toString();
	}

	int getIndex()
	{
		// Returns the 0-based position in the owner's list, one less than the number a later set
		// uses in previous to refer to this one.
		return entry.codeSets.indexOf(this);
	}
}
