/*
 * Parses one line into a main list of partitions followed by zero or more bracketed code sets, and
 * answers value and membership queries against them. Parsing moves the inherited position cursor
 * along the line. parsePartitions builds the main partitions, then each bracketed set is read by
 * parseCodeSet and may be followed by +location tags that register the set in the file-wide map.
 * Queries take a codeSet number (0 for the main partitions, otherwise 1-based) and a part number
 * (0 for all partitions, otherwise 1-based). They delegate to CodeSet for chained sets and to
 * CodeRange for individual codes.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

class CodeSetLine extends SefLineParser
{
	List partitions; // list of lists of CodeRange objects ...
	List codeSets;   // list of CodeSet objects ...

	CodeSetLine(SefFile sefFile, String name, int index) throws SefException
	{
		super(sefFile, name, index);

		try 
		{
			parseCodeSets();
		}
		catch (SefException sex)
		{
			throw sex; 
		}
		catch (Exception ex)
		{
			// Any other failure during parsing is rethrown as a line error carrying the line
			// number and the 1-based column where the cursor stood.
			throw new SefException(null, "sef.line.error", new String[] {super.sefFile.m_lineNo + "", position + 1 + "", "Exception was thrown while parsing the code."}, ex);
		}
	}

	// grammar:
	//   Codes -> codeSets
	//   codeSets -> code || "[" codeSet "]" l_codeSets
	//   l_codeSets -> empty || "+" enum_codeSets
	//   enum_codeSets -> ident | ident l_codeSets
	private void parseCodeSets() throws SefException
	{
		partitions = parsePartitions(new char[]{});
		// Steps over the character at which the main partitions stopped before looking for the
		// first [.
		position ++;
		
		while (position < lineLength)
		{
			char c = sefFile.m_line.charAt(position);
			if (c != '[')
			{
				throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "[ is expected."});
			}
			// codeSets stays null when the line has no bracketed sets, so only codeSet 0 may be
			// queried on such a line.
			if (codeSets == null)
				codeSets = new ArrayList();
			position ++;
			CodeSet codeSet = parseCodeSet();
			codeSets.add(codeSet);

			c = sefFile.m_line.charAt(position);
			if (c != ']')
			{
				throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "] is expected."});
			}
			position ++;
			// check locations after "]"
			while (position < lineLength && (c = sefFile.m_line.charAt(position)) == '+')
			{
				if (codeSet.locations == null)
					codeSet.locations = new ArrayList();
				position ++;
				int end = findFirstOf(new char[] {});
				String location = sefFile.m_line.substring(position, end);
				codeSet.locations.add(location);
				if (sefFile.m_codeSets == null)
					sefFile.m_codeSets = new HashMap();
				// A location already registered by an earlier set is remapped to this one.
				sefFile.m_codeSets.put(location, codeSet);

				position = end;
			}
		}
	}

	private List parsePartitions(char[] ends) throws SefException
	{
		int end = findFirstOf(ends);
		// Partitions are separated by |, codes within one by a comma, and range ends by a colon.
		// For example A0:B9,X|1:5 yields two partitions: the first holds a range and a literal,
		// the second a single range. StringTokenizer skips empty tokens, so an empty partition
		// text adds nothing.
		StringTokenizer st = new StringTokenizer(sefFile.m_line.substring(position, end), "|");
		List list = new ArrayList();
		while (st.hasMoreTokens())
		{
			List l = new ArrayList();
			list.add(l);
			StringTokenizer st1 = new StringTokenizer(st.nextToken(), ",");
			while (st1.hasMoreTokens())
			{
				CodeRange cv = null;
				StringTokenizer st2 = new StringTokenizer(st1.nextToken(), ":");
				String v = st2.nextToken();
				if (st2.hasMoreTokens())
				{
					String v2 = st2.nextToken();
					if (st2.hasMoreTokens())
						throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "Code range has two values."});
					if (v.length() != v2.length())
						throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "Code range should have the same length."});
					int len = v.length();
					// Each position must keep its kind: a digit in the start needs a digit in the
					// end, and an uppercase letter likewise; other characters are not checked.
					for (int n=0; n<len; n++)
					{
						char c = v.charAt(n), c2 = v2.charAt(n);
						if ((Character.isDigit(c) && !Character.isDigit(c2))
							|| (Character.isUpperCase(c) && !Character.isUpperCase(c2)))
							throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "Code range should be the same format."});
					}
					cv = new CodeRange(v, v2);
				}
				else
				{
					cv = new CodeRange(v);
				}
				l.add(cv);
			}
		}
		position = end;
		return list;
	}

	private CodeSet parseCodeSet() throws SefException
	{
		char c = sefFile.m_line.charAt(position);
		int ordinal = 0;
		if (c == '(')
		{
			position ++;
			ordinal = parseNumber(0, true);
			c = sefFile.m_line.charAt(position);
			if (c != ')')
				throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", ") is expected."});
			c = sefFile.m_line.charAt(++ position);
		}
		int previous = 0;
		if (c == '#')
		{
			position ++;
			previous = parseNumber(0, true);
			// Only sets parsed before this one can be referenced, because the current set is added
			// to codeSets after parseCodeSet returns.
			if (previous > codeSets.size())
				throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "The previous code set doesn't exist."});
			c = sefFile.m_line.charAt(position);
			if (c != ',' && c != '|')
			{
				throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", ", or | is expected."});
			}
			c = sefFile.m_line.charAt(++ position);
		}
		boolean minus = false;
		if (c == '-')
		{
			minus = true;
			c = sefFile.m_line.charAt(++ position);
		}
		boolean dicAll = false;
		List dicValues = null;
		if (c == '*')
		{
			// Whole-dictionary selection and subtraction exclude each other, so a minus set always
			// carries a non-null dicValues list.
			if (minus)
				throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "* is NOT expected after -."});
			dicAll = true;
			position ++;
		}
		else
			dicValues = parsePartitions(new char[] {});

		c = sefFile.m_line.charAt(position);
		List setValues = null;
		// Set values are optional and must be closed by a closing brace; the length check stops
		// the cursor from running off the end of the line.
		if (c == '{') {
			position ++;
			setValues = parsePartitions(new char[] {});
			if (position >= lineLength || sefFile.m_line.charAt(position) != '}')
				throw new SefException(null, "sef.line.error", new String[] {sefFile.m_lineNo + "", position + 1 + "", "} is expected."});
			position ++;
		}
		return new CodeSet(this, ordinal, previous, minus, dicAll, dicValues, setValues);
	}

	// get the values of the main partitions.
	// return String[] of values, or null if no value ...
	public String[] getValues()
	{
		return getCodeSetValues(0);
	}

	// get the values of the main partitions (codeSet 0) or of a code set (1 based).
	// return String[] of values, or null if no value ...
	public String[] getCodeSetValues(int codeSet)
	{
		String[] ret = null;
		List l = getPartValues(0, codeSet);
		if (l.size() > 0)
			ret = (String[]) l.toArray(new String[0]);
		return ret;
	}

	List getPartValues(int part, int codeSet)
	{
		List ret = null;
		if (codeSet == 0)
			ret = getPartitionValues(partitions, part);
		else
			ret = ((CodeSet) codeSets.get(codeSet - 1)).collectValues(part);
		return ret;
	}

	/**
	 * Values are concatenated in partition order with duplicates kept; part 0 gathers every
	 * partition, otherwise part is a 1-based index.
	 */
	static List getPartitionValues(List partitions, int part)
	{
		List ret = new ArrayList();
		if (part == 0)
		{
			Iterator iter = partitions.iterator();
			while (iter.hasNext())
				ret.addAll(collectValues((List) iter.next()));
		}
		else
			ret = collectValues((List) partitions.get(part - 1));
		return ret;
	}

	static List collectValues(List values)
	{
		List ret = new ArrayList();
		Iterator iter = values.iterator();
		while (iter.hasNext())
		{
			CodeRange code = (CodeRange) iter.next();
			ret.addAll(code.expand());
		}
		return ret;
	}

	// check if value matches the main partitions.
	public boolean matches(String value)
	{
		return matchesCodeSet(value, 0);
	}

	public boolean matchesCodeSet(String value, int codeSet)
	{
		return matchesPart(value, 0, codeSet);
	}

	boolean matchesPart(String value, int part, int codeSet)
	{
		boolean ret = false;
		if (codeSet == 0)
			ret = matchesPartitions(value, partitions, part);
		else
			ret = ((CodeSet) codeSets.get(codeSet - 1)).matchesPart(value, part);
		return ret;
	}

	static boolean matchesPartitions(String value, List partitions, int part)
	{
		boolean ret = false;
		int size = partitions.size();
		// An empty partition list, or an empty partition in matchesPartition, matches any value,
		// so a line without main codes restricts nothing.
		if (size == 0)
			ret = true;
		else
		if (part == 0)
		{
			Iterator iter = partitions.iterator();
			while (iter.hasNext())
			{
				List m_values = (List) iter.next();
				if (matchesPartition(value, m_values))
				{
					ret = true;
					break;
				}
			}
		}
		else
		{
			List m_values = (List) partitions.get(part - 1);
			ret = matchesPartition(value, m_values);
		}
		return ret;
	}

	static boolean matchesPartition(String value, List m_values)
	{
		boolean ret = false;
		if (m_values.size() == 0)
			ret = true;
		else
		{
			Iterator iter = m_values.iterator();
			while (iter.hasNext())
			{
				CodeRange code = (CodeRange) iter.next();
				if (code.matches(value))
				{
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public String toString()
	{
		return format("");
	}

	String format(String tab)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(tab).append(name).append("=");
		appendPartitions(partitions, sb);
		if (codeSets != null)
		{
			Iterator iter = codeSets.iterator();
			while (iter.hasNext())
			{
				CodeSet codeSet = (CodeSet) iter.next();
				// Each code set goes on its own line, indented four spaces past tab, in the
				// bracketed form produced by CodeSet.format.
				sb.append("\r\n").append(tab).append("    ").append(codeSet.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Writes codes separated by commas within a partition and partitions separated by |, the same
	 * form parsePartitions reads back.
	 */
	static StringBuffer appendPartitions(List values, StringBuffer sb)
	{
		Iterator iter = values.iterator();
		while (iter.hasNext())
		{
			List list = (List) iter.next();
			Iterator iter1 = list.iterator();
			while (iter1.hasNext())
			{
				CodeRange value = (CodeRange) iter1.next();
				sb.append(value.toString());
				if (iter1.hasNext())
					sb.append(",");
			}
			if (iter.hasNext())
				sb.append("|");
		}
		return sb;
	}
}
