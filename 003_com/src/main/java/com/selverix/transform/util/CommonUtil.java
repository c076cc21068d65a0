/*
 * Static helpers for making unique ids, building slash-separated paths from JDOM and DOM nodes,
 * ORO regex matching and literal replacement, splitting and joining string lists, checking picture
 * masks, and writing debug dumps of Integer-keyed maps. makeUuid and getUniqueID read and advance
 * the static counters declared near the end of the class, and startTime is fixed when the class
 * initialises, so the ids they return depend on call order within one run. replaceData calls
 * replaceLiteral once per map entry, and skipUntilPattern calls matchRegExpression on the start of
 * each line. getXPath names each element through getElementName, which uses zGetAttributeValue to
 * tag template attribute elements. The dump methods cast every key to Integer, so a map with other
 * key types fails with ClassCastException.
 */
package com.selverix.transform.util;

import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.MagicAttribute;
import com.selverix.transform.tree.Field;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.kernel.Action;
import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.log.LoggerFactory;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class CommonUtil
{

	/**
	 * Fills a 16-entry array with the bytes of startTime and of a newly incremented counter, one
	 * byte per short in the range 0..255. For example, with counter at 1 after the increment,
	 * parts[7] is 1 and parts[0] to parts[6] are 0, while the lowest byte of startTime lands in
	 * parts[15].
	 */
	public static short[] makeUuidParts()
	{
		short[] parts = new short[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		/* entries 15 down to 8 hold the bytes of the start time */
		int cnt = 15;
		for (int i = 0; i < 8; i++)
		{
			// Each pass isolates byte i: the 0xFF mask is shifted left by 8*i, ANDed with the
			// value and shifted back, so i=0 takes the lowest byte and writes it at the highest
			// index of its half.
			long tt = 255;
			tt = tt << (8 * i);
			tt = startTime & tt;
			tt = tt >> (8 * i);
			parts[cnt--] = (short) tt;
		}

		// The increment comes before encoding, so the first call encodes 1 and consecutive calls
		// encode consecutive counter values.
		counter++;

		/* entries 7 down to 0 hold the bytes of the counter */
		cnt = 7;
		// Mirrors the loop above, so reading parts from index 0 up gives the counter and then the
		// start time, each most significant byte first.
		for (int i = 0; i < 8; i++)
		{
			long tt = 255;
			tt = tt << (8 * i);
			tt = counter & tt;
			tt = tt >> (8 * i);
			parts[cnt--] = (short) tt;
		}
		return parts;
	}

	/**
	 * Make a unique identifier with no guarantees of ordering.
	 * 16 unique bytes based on current time and consecutive counter.
	 */
	public static String makeUuid()
	{
		short[] parts = makeUuidParts();
		StringBuffer message = new StringBuffer();
		// Sixteen parts at two hex digits each give a 32-character string, with the counter digits
		// first.
		for (int i = 0; i < parts.length; i++)
		{
			// Parts are zero-padded: a part of 0x0a adds "0a", so the result always has two hex
			// digits per part.
			message.append(Integer.toHexString(0x100 | parts[ i]).substring(1));
		}
		return message.toString();
	}

	/**
	 * idCounter starts at Integer.MIN_VALUE and is incremented before it is returned, so the first
	 * id is MIN_VALUE + 1.
	 */
	public static Integer getUniqueID()
	{
		// check bounds just in case
		if (idCounter == Integer.MAX_VALUE)
		{
			// Wrapping before the increment keeps it from overflowing: after MAX_VALUE has been
			// returned, the next id is MIN_VALUE + 1.
			idCounter = Integer.MIN_VALUE;
		}
		idCounter++;
		return new Integer(idCounter);
	}

	/**
	 * A null key returns null and leaves src untouched; otherwise the list under i is returned,
	 * after storing a new empty one if none exists, so later calls with an equal key share the
	 * same list.
	 */
	public static List findListByInteger(Map src, Integer i)
	{
		if (i == null)
			return null;
		List list = (List) src.get(i);
		if (list == null)
		{
			list = new ArrayList();
			src.put(i, list);
		}
		return list;
	}

	/**
	 * Writes el to standard output as XML indented by four spaces; output exceptions propagate to
	 * the caller.
	 */
	public static void printElement(org.jdom.Element el) throws Exception
	{
		XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
		xo.output(el, System.out);
	}

	/**
	 * Only a non-null Field that is neither an Expression nor a Function defers to its own
	 * isAttribute; every other case returns false.
	 */
	public static boolean isAttribute(Field f)
	{
		if (f instanceof Expression)
			return false;
		if (f instanceof Function)
			return false;
		if (f == null)
			return false;
		return f.isAttribute();
	}

	/**
	 * Linear scan that returns the first action, in list order, whose actionCode equals type, or
	 * null when none matches or the list is empty.
	 */
	public static Action findAction(List actions, int type)
	{
		Action ret = null;
		Iterator it = actions.iterator();
		while (it.hasNext())
		{
			Action act = (Action) it.next();
			if (act.actionCode == type)
			{
				ret = act;
				break;
			}
		}
		return ret;
	}

	/**
	 * Add a value to a list in a Map keyed Map
	 * @param map Map
	 * @param key Object
	 * @param value Object
	 */
	public static void addListInMap(Map map, Object key, Object value)
	{
		List tempList = (List) map.get(key);
		if (tempList == null)
		{
			tempList = new ArrayList();
			tempList.add(value);
			map.put(key, tempList);
		}
		else
		{
			// Values are compared with equals, so each value appears at most once per key; the
			// first value for a key always creates the list.
			if (!tempList.contains(value))
			{
				tempList.add(value);
			}
		}
	}

	/**
	 * Writes one "code=dump" line per entry in the map's key iteration order; values must be
	 * Field, and a null value throws at f.dump().
	 */
	public static String dumpSourceMap(Map sourceMap) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("============== Source Map ================\n");
		Iterator it = sourceMap.keySet().iterator();
		while (it.hasNext())
		{
			Integer code = (Integer) it.next();
			Field f = (Field) sourceMap.get(code);
			sb.append(code + "=" + f.dump() + "\n");
		}
		sb.append("============== Source Map ================\n");
		return sb.toString();
	}

	/**
	 * Each line lists describe() of every action under the key, separated by two spaces; values
	 * must be ArrayList instances, since the cast is to ArrayList rather than List.
	 */
	public static String dumpStartActions(Map startActions) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("============== Start Actions ================\n");
		Iterator it = startActions.keySet().iterator();
		while (it.hasNext())
		{
			Integer code = (Integer) it.next();
			sb.append(code + "=");
			List list = (ArrayList) startActions.get(code);
			Iterator it2 = list.iterator();
			while (it2.hasNext())
			{
				Action f = (Action) it2.next();
				sb.append(f.describe() + "  ");
			}
			sb.append("\n");
		}
		sb.append("============== Start Actions ================\n");
		return sb.toString();
	}

	/**
	 * Same layout as dumpStartActions, applied to the end-action map.
	 */
	public static String dumpEndActions(Map endActions) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("============== End Actions ================\n");
		Iterator it = endActions.keySet().iterator();
		while (it.hasNext())
		{
			Integer code = (Integer) it.next();
			sb.append(code + "=");
			List list = (ArrayList) endActions.get(code);
			Iterator it2 = list.iterator();
			while (it2.hasNext())
			{
				Action f = (Action) it2.next();
				sb.append(f.describe() + "  ");
			}
			sb.append("\n");
		}
		sb.append("============== End Actions ================\n");
		return sb.toString();
	}

	/**
	 * Only the keys appear in the output, each written as "code=" followed by a newline.
	 */
	public static String dumpTargetLoops(Map targetLoops) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("============== Target Loops ================\n");
		Iterator it = targetLoops.keySet().iterator();
		while (it.hasNext())
		{
			Integer code = (Integer) it.next();
			sb.append(code + "=\n");
			List f = (ArrayList) targetLoops.get(code);
		}
		sb.append("============== Target Loops ================\n");
		return sb.toString();
	}

	/**
	 * Each entry becomes "code=[output=name]", taking the name from the MagicElement or
	 * MagicAttribute stored under the key.
	 */
	public static String dumpTargetElements(Map targetElements) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("============== Target Elements ================\n");
		Iterator it = targetElements.keySet().iterator();
		while (it.hasNext())
		{
			Integer code = (Integer) it.next();
			Object f = targetElements.get(code);
			if (f instanceof MagicElement)
			{
				MagicElement me = (MagicElement) f;
				sb.append(code + "=" +
						  "[output=" + me.getName() + "]\n");
			}
			else if (f instanceof MagicAttribute)
			{
				MagicAttribute ma = (MagicAttribute) f;
				sb.append(code + "=" +
						  "[output=" + ma.getName() + "]\n");
			}
			else
			{
				// Any value other than a MagicElement or MagicAttribute aborts the dump.
				throw new Exception("unknown object");
			}
		}
		sb.append("============== Target Elements ================\n");
		return sb.toString();
	}

	/**
	 * Each entry is written as "key=... and value=" followed by the list's toString.
	 */
	public static String dumpNewInstances(Map newInstance) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("============== New Instance ================\n");
		Iterator it = newInstance.keySet().iterator();
		while (it.hasNext())
		{
			Integer code = (Integer) it.next();
			List f = (List) newInstance.get(code);
			sb.append("key=" + code + " and value=" + f.toString() + "\n");
		}
		sb.append("============== New Instance ================\n");
		return sb.toString();
	}

	/**
	 * Splits str at any of the characters in delimiter.
	 * @param str String
	 * @param delimiter String
	 * @return String[] the tokens, or null when there are none
	 */
	public static String[] tokenizeKeys(String str, String delimiter)
	{
		// StringTokenizer treats every character of delimiter as a separator and drops empty
		// tokens, so "a,,b" with "," gives {"a","b"}, and "" or ",," gives null rather than an
		// empty array.
		StringTokenizer st = new StringTokenizer(str, delimiter);
		List keys = new ArrayList(5);
		while (st.hasMoreTokens())
		{
			keys.add(st.nextToken());
		}
		String[] retVal = null;
		if (keys.size() > 0)
		{
			retVal = new String[keys.size()];
			retVal = (String[]) keys.toArray(retVal);
		}
		return retVal;
	}

	/**
	 * Applies the replacements of repFn in turn and stops at the first one
	 * that changes the string.
	 *
	 * @param incoming String
	 * @param repFn Map of literal match to literal replacement
	 * @return String
	 */
	public static String replaceData(String incoming, Map repFn)
	{
		// Null or empty input returns "" even when repFn is null.
		if (incoming == null || incoming.length() == 0)
		{
			return "";
		}
		String outgoing = incoming;
		if (repFn != null)
		{
			// Entries are tried in the map's iteration order, each applied to the current result.
			// Example: for incoming "ab" with entries "x"->"y" then "a"->"c", the first leaves
			// "ab" unchanged and the second gives "cb", which ends the loop.
			Iterator keys = repFn.keySet().iterator();
			while (keys.hasNext())
			{
				String matched_str = (String) keys.next();
				String replace_str = (String) repFn.get(matched_str);

				outgoing = replaceLiteral(outgoing, matched_str, replace_str);
				if (!outgoing.equals(incoming))
				{
					break;
				}
			}
		}
		return outgoing;
	}

	/**
	 * Both strings go through quotemeta so regex metacharacters in them are taken literally, and
	 * the trailing g flag of the s/// expression replaces every occurrence. Any exception is
	 * logged and the input is returned unchanged, because outgoing is only reassigned after
	 * substitute returns.
	 */
	public static String replaceLiteral(String outgoing, String match, String replace)
	{
		try
		{
			Perl5Compiler compiler = new Perl5Compiler();
			Perl5Util perl = new Perl5Util();
			if (compiler == null)
				compiler = new Perl5Compiler();
			match = Perl5Compiler.quotemeta(match);
			replace = Perl5Compiler.quotemeta(replace);
			if (perl == null)
				perl = new Perl5Util();
			String pattern = "s/" + match + "/" + replace + "/g";
			outgoing = perl.substitute(pattern, outgoing);
		}
		catch (Exception e)
		{
			LoggerFactory.getLogger().error(e.toString());
		}

		return outgoing;
	}

	/**
	 * Compiles patternStr with compile option 32 and tests whether all of text matches, not just a
	 * substring: "a+" matches "aaa" but not "aab". A malformed pattern is logged and gives false.
	 */
	public static boolean matchRegExpression(String patternStr, String text)
	{
		Perl5Compiler compiler = new Perl5Compiler();
		Perl5Matcher matcher = new Perl5Matcher();
		boolean matched = false;
		try
		{
			Pattern pattern = compiler.compile(patternStr, 32);
			matched = matcher.matches(text, pattern);
		}
		catch (MalformedPatternException mpe)
		{
			LoggerFactory.getLogger().error(mpe.toString());
			matched = false;
		}

		return matched;
	}

	public static String toStringOrNull(Object ob)
	{
		return (ob == null) ? null : ob.toString();
	}

	/**
	 * Replaces each backslash-u escape followed by four hex digits with the
	 * character it denotes. Other backslashes are kept.
	 * @param unicode String
	 * @return String
	 */
	public static String getDelimiter(String unicode)
	{
		StringBuffer sb = new StringBuffer();
		char lastCh = 0;
		boolean startUnicode = false;
		char ch;
		String unicodeNumber;
		// Null or empty input gives "", and a single character is returned as is, so the escape
		// parsing below runs only on two or more characters.
		if (unicode == null || unicode.length() == 0)
		{
			sb.append("");
		}
		else if (unicode.length() == 1)
		{
			sb.append(unicode);
		}
		else
		{
			for (int i = 0; i < unicode.length(); i++)
			{
				ch = unicode.charAt(i);
				switch (ch)
				{
					// A backslash is held back until the next character shows what it starts; a
					// second backslash right after one writes a single backslash.
					case '\\':
						if (lastCh == '\\')
							sb.append(lastCh);
						break;
					// A "u" right after a backslash starts an escape; any other "u" is copied as a
					// plain character.
					case 'u':
						if (lastCh == '\\')
							startUnicode = true;
						else
							sb.append(ch);
						break;
					default:
						if (startUnicode)
						{
							int num;
							if (i + 4 <= unicode.length())
							{
								unicodeNumber = unicode.substring(i, i + 4);
							}
							else
							{
								unicodeNumber = unicode.substring(i);
							}
							num = Integer.parseInt(unicodeNumber, 16);
							sb.append((char) num);
							i += 3;
							startUnicode = false;
							break;
						}
						else if (lastCh == '\\')
						{
							sb.append(lastCh);
						}
						sb.append(ch);
				}
				lastCh = ch;
			}
			// A trailing backslash has nothing after it to act on, so it is written as is.
			if (lastCh == '\\')
				sb.append(lastCh);
		}

		return sb.toString();
	}

	/**
	 * Walks from el up through its parents, then pops the stack so the path reads root first: a
	 * root a with a child b gives "/a/b". A null element gives null.
	 */
	public static String getXPath(org.jdom.Element el)
	{
		if (el == null)
		{
			return null;
		}
		Stack stack = new Stack();
		stack.push(getElementName(el));
		org.jdom.Element par = el.getParentElement();
		while (par != null)
		{
			stack.push(getElementName(par));
			par = par.getParentElement();
		}
		StringBuffer sb = new StringBuffer();
		while (!stack.empty())
		{
			String name = (String) stack.pop();
			sb.append("/" + name);
		}
		return (sb.toString());
	}

	/**
	 * Elements whose qualified name equals the template attribute tag, ignoring case, get "_" plus
	 * their name attribute, for example "mg:attribute_id"; a missing attribute makes string
	 * concatenation add "_null".
	 */
	public static String getElementName(org.jdom.Element el)
	{
		String name = el.getQualifiedName();
		if (attributeTagName.equalsIgnoreCase(name))
		{
			name = name + "_" +
				   CommonUtil.zGetAttributeValue(el, "name", com.selverix.transform.template.Template.templateNS);
		}
		return name;
	}

	/**
	 * Same walk as getXPath, but every step uses the plain qualified name, with no suffix for
	 * attribute elements.
	 */
	public static String getQualifiedPath(org.jdom.Element el)
	{
		if (el == null)
		{
			return null;
		}
		Stack stack = new Stack();
		stack.push(el.getQualifiedName());
		org.jdom.Element par = el.getParentElement();
		while (par != null)
		{
			stack.push(par.getQualifiedName());
			par = par.getParentElement();
		}
		StringBuffer sb = new StringBuffer();
		while (!stack.empty())
		{
			String name = (String) stack.pop();
			sb.append("/" + name);
		}
		return (sb.toString());
	}

	/**
	 * Looks up qname in namespace current first, then without a namespace; with current null only
	 * the plain lookup runs. Returns null when neither lookup finds the attribute.
	 */
	public static String zGetAttributeValue(org.jdom.Element base, String qname, org.jdom.Namespace current)
	{
		String ret = null;
		if (current != null)
		{
			ret = base.getAttributeValue(qname, current);
			if (ret == null)
			{
				ret = base.getAttributeValue(qname); // could be simple attribute
			}
		}
		else
		{
			ret = base.getAttributeValue(qname); // could be simple attribute
		}
		return ret;
	}

	/**
	 * Captured when the class initialises; makeUuidParts combines it with counter so ids made in
	 * one run differ.
	 */
	private static long startTime = System.currentTimeMillis();
	private static long counter = 0;
	static private String attributeTagName = "mg:attribute";
	/**
	 * Starting at MIN_VALUE lets getUniqueID cover the whole int range before it wraps.
	 */
	private static int idCounter = Integer.MIN_VALUE;

	/**
	 * Checks run in this order: the mask must not be blank, must not contain any character from
	 * invalidChars, and, when checkApi is set, must be accepted by SimpleDateFormat.applyPattern.
	 * The first failed check throws FunctionException with code FATAL_ERROR, key
	 * function.run.argValErr and arguments name and a reason.
	 */
	public static void checkPicMask(String value, String name,
										   String invalidChars, boolean checkApi) throws FunctionException
	{
		java.text.SimpleDateFormat dateFormatter = new java.text.SimpleDateFormat();
		if (value == null || value.trim().length() == 0)
		{
			FunctionException fe = new FunctionException(
				"FATAL_ERROR", "function.run.argValErr",
				new String[]
				{
				name, "empty picture mask"});
			throw fe;
		}
		if (invalidChars != null && invalidChars.length() > 0)
		{
			boolean sthWrong = false;
			char thechar = 0;
			// Only the first offending character in mask order is reported: mask "yy/MM" with
			// invalidChars "/" reports '/'.
			for (int i = 0; i < value.length(); i++)
			{
				int ind = invalidChars.indexOf(value.charAt(i));

				if (ind != -1)
				{
					sthWrong = true;
					thechar = value.charAt(i);
					break;
				}
			}
			if (sthWrong)
			{
				FunctionException fe = new FunctionException(
					"FATAL_ERROR", "function.run.argValErr",
					new String[]
					{
					name, "illegal char '" + thechar + "' in picture mask"});
				throw fe;
			}
		}
		if (checkApi)
		{
			try
			{
				// applyPattern throws IllegalArgumentException for a malformed pattern, such as an
				// unterminated quote, and its message becomes the reason.
				dateFormatter.applyPattern(value);
			}
			catch (Exception e)
			{
				FunctionException fe = new FunctionException(
					"FATAL_ERROR", "function.run.argValErr",
					new String[]
					{
					name, e.getMessage()});
				throw fe;
			}
		}
	}

	/**
	 * Leaves the reader at the start of the first line whose first patternLen characters wholly
	 * match patternStr; that line is not consumed, so the next readLine returns it. At end of
	 * stream, reset returns to the mark set before the final null read, so the reader stays at its
	 * end.
	 */
	public static void skipUntilPattern(BufferedReader reader, String patternStr, int patternLen) throws Exception
	{
		boolean doing = true;
		String next = null;
		while (doing)
		{
			// A fresh mark before each read lets reset step back over only the last line; with a
			// read-ahead limit of 1024 characters, a longer line may leave the mark invalid so
			// that reset throws IOException.
			reader.mark(1024);
			next = reader.readLine();
			if (next != null)
			{
				if (next.length() >= patternLen)
				{
					String match = next.substring(0, patternLen);
					// Only the first patternLen characters are tested, and matchRegExpression needs all
					// of them to match; shorter lines never match.
					if (CommonUtil.matchRegExpression(patternStr, match))
					{
						doing = false;
					}
				}
			}
			else
			{
				break; // end of stream without a match
			}
		}
		reader.reset();
	}

	public static String getXPathFromNode(Node node)
	{
		if (node == null)
		{
			return null;
		}
		Stack stack = new Stack();
		short type = node.getNodeType();
		// In DOM an Attr has no parent node, so the walk goes on from its owner element instead.
		if (type == Node.ATTRIBUTE_NODE)
		{
			stack.push("@" + node.getNodeName());
			node = ( (Attr) node).getOwnerElement();
		}
		else
		{
			// Otherwise the path starts at the node's parent; the node's own name is not included,
			// so a node without a parent, such as a document, gives an empty path.
			node = node.getParentNode();
		}
		// Example: attribute id on element b, which sits under root element a in a document,
		// stacks "@id", "b", "a", "#document" and gives "/#document/a/b/@id", or "/a/b/@id" when
		// EngineFactory.gui_call is set.
		while (node != null)
		{
			stack.push(node.getNodeName());
			node = node.getParentNode();
		}
		if (EngineFactory.gui_call && !stack.empty())
		{
			stack.pop(); // drop the topmost node
		}
		StringBuffer sb = new StringBuffer();
		while (!stack.empty())
		{
			String n = (String) stack.pop();
			sb.append("/" + n);
		}
		return sb.toString();
	}

	/**
	 * Builds "node/column" with no leading slash: a table named T with columns a and b and col 1
	 * gives "T/b". A null table or a col outside 0 to length-1 gives "".
	 */
	public static String getXPathFromSimpleTable(SimpleTable table, int col)
	{
		if (table == null)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(table.getNodeName() + "/");
		String colNames[] = table.getColumnNames();
		if (col >= 0 && col <= colNames.length - 1)
		{
			sb.append(colNames[col]);
		}
		else
		{
			return "";
		}
		return sb.toString();
	}

	/**
	 * Creates a list of strings from parameters str, a String of separated values and delim, the char which separates them.
	 *
	 * @param str String
	 * @param delim char
	 * @return List
	 */
	public static List getStrList(String str, char delim)
	{
		// The tokens are copied into a new ArrayList sized to their count, so changes to the
		// returned list do not touch the tokenizer's list.
		List list = com.selverix.transform.util.expression.ExpUtil.tokenize(str, delim);
		List ret = new ArrayList(list.size());
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			String tok = (String) it.next();
			ret.add(tok);
		}
		return ret;
	}

	/**
	 * Joins strings in a list to a string seperated by delim, the char seperator.
	 *
	 * @param list List
	 * @param delim char
	 * @return String
	 */
	public static String concatStrList(List list, char delim)
	{
		return concatStrList(list, delim, false);
	}

	/**
	 * A delimiter is appended after every element and the last character is then deleted, so
	 * ["a","b"] with ',' gives "a,b", and a null or empty list gives "". A null element is
	 * appended as the text "null".
	 */
	public static String concatStrList(List list, char delim, boolean esc)
	{
		if (list == null)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer();
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			String str = (String) it.next();
			sb.append(str);
			sb.append(delim);
		}
		if (sb.length() > 0)
		{
			sb = sb.deleteCharAt(sb.length() - 1); //remove the last delim
		}
		return sb.toString();
	}

	/**
	 * Creates a string repeat that repeat the parameter str count times.
	 * @param str String
	 * @param count int
	 * @return String
	 */
	public static String fill(String str, int count)
	{
		// Null or empty str gives null, not "". fill("ab", 3) gives "ababab" and a count of 0
		// gives "", while a negative count makes the StringBuffer capacity negative and throws
		// NegativeArraySizeException.
		if (str == null || str.length() == 0)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(str.length() * count);
		for (int i = 0; i < count; i++)
		{
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * One "code=str" line per entry; keys must be Integer and values String, or the casts throw
	 * ClassCastException.
	 */
	public static String dumpIntStrMap(java.util.Map map)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("============== Int Str Map ================\n");
		Iterator it = map.keySet().iterator();
		while (it.hasNext())
		{
			Integer code = (Integer) it.next();
			String str = (String) map.get(code);
			sb.append(code + "=" + str + "\n");
		}
		sb.append("============== Int Str Map ================\n");
		return sb.toString();
	}

	/**
	 * Prints whether args[0] wholly matches the fixed pattern; with no argument the
	 * ArrayIndexOutOfBoundsException is caught and its stack trace printed.
	 */
	public static void main(String args[])
	{
		try
		{
			System.out.println(matchRegExpression("\\[[a-z]{7}\\]", args[0]));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes straight to standard output with a "<D>" prefix (logInfo below uses "<P>") instead of
	 * going through LoggerFactory.
	 */
	public static void logDebug(Object obj)
	{
		System.out.println("<D>CommonUtil: " + obj);
	}

	public static void logInfo(Object obj)
	{
		System.out.println("<P>CommonUtil: " + obj);
	}
}
