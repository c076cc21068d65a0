/* Stand-in for the debug facility of the maker's d2e utility library (not available): keeps one
 * DebugContext per name, enables names at a level (from a properties file, from -debug:... program
 * arguments, or from setLevel) and writes hex dumps of byte buffers. Output goes to System.err. */
package com.selverix.d2e.util.debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Debug
{
	/** Program argument that enables contexts: -debug:name[=level][,name[=level]...] */
	public static final String DEBUG_ARG_PREFIX = "-debug:";

	/** Level given to a name enabled without one. */
	public static final int DEFAULT_LEVEL = 1;

	private static final Debug INSTANCE = new Debug();

	private final Map m_contexts = new HashMap();

	/** Enabled name (or name prefix) to its level. */
	private final Map m_levels = new HashMap();

	private volatile int m_version = 0;

	private PrintStream m_out = System.err;

	private Debug()
	{
	}

	public static Debug getInstance()
	{
		return INSTANCE;
	}

	public static DebugContext getDC(String name)
	{
		return INSTANCE.context(name);
	}

	/**
	 * @return the context named parent's name + "." + name
	 */
	public static DebugContext getDC(DebugContext parent, String name)
	{
		return INSTANCE.context(parent.getName() + "." + name);
	}

	private synchronized DebugContext context(String name)
	{
		DebugContext dc = (DebugContext) m_contexts.get(name);
		if (dc == null)
		{
			dc = new DebugContext(name);
			m_contexts.put(name, dc);
		}
		return dc;
	}

	/**
	 * Enables name, and every context whose name starts with name + ".", at level; 0 disables.
	 */
	public synchronized void setLevel(String name, int level)
	{
		if (level > 0)
		{
			m_levels.put(name, Integer.valueOf(level));
		}
		else
		{
			m_levels.remove(name);
		}
		m_version++;
	}

	/**
	 * Reads a properties file whose lines are context-name=level.
	 */
	public void readConfigFile(String fileName) throws IOException
	{
		Properties props = new Properties();
		InputStream is = new FileInputStream(fileName);
		try
		{
			props.load(is);
		}
		finally
		{
			is.close();
		}
		Iterator it = props.stringPropertyNames().iterator();
		while (it.hasNext())
		{
			String name = (String) it.next();
			setLevel(name.trim(), parseLevel(props.getProperty(name)));
		}
	}

	/**
	 * Takes every -debug:name[=level][,...] argument off args, enables what it names and returns
	 * the other arguments in their order.
	 */
	public static String[] handleDebugArg(String[] args)
	{
		if (args == null)
		{
			return args;
		}
		List rest = new ArrayList();
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if (arg != null && arg.startsWith(DEBUG_ARG_PREFIX))
			{
				String[] specs = arg.substring(DEBUG_ARG_PREFIX.length()).split(",");
				for (int j = 0; j < specs.length; j++)
				{
					String spec = specs[j].trim();
					if (spec.length() == 0)
					{
						continue;
					}
					int eq = spec.indexOf('=');
					if (eq < 0)
					{
						INSTANCE.setLevel(spec, DEFAULT_LEVEL);
					}
					else
					{
						INSTANCE.setLevel(spec.substring(0, eq).trim(), parseLevel(spec.substring(eq + 1)));
					}
				}
			}
			else
			{
				rest.add(arg);
			}
		}
		return (String[]) rest.toArray(new String[rest.size()]);
	}

	private static int parseLevel(String value)
	{
		String v = value == null ? "" : value.trim();
		if (v.length() == 0)
		{
			return DEFAULT_LEVEL;
		}
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on"))
		{
			return DEFAULT_LEVEL;
		}
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("off"))
		{
			return 0;
		}
		return Integer.parseInt(v);
	}

	int getVersion()
	{
		return m_version;
	}

	/**
	 * @return the level of the longest enabled name that is name itself or a dotted prefix of it
	 */
	synchronized int getLevelFor(String name)
	{
		String n = name;
		while (true)
		{
			Integer level = (Integer) m_levels.get(n);
			if (level != null)
			{
				return level.intValue();
			}
			int dot = n.lastIndexOf('.');
			if (dot < 0)
			{
				return 0;
			}
			n = n.substring(0, dot);
		}
	}

	PrintStream getOut()
	{
		return m_out;
	}

	synchronized void write(String name, String text)
	{
		m_out.println("[" + Thread.currentThread().getName() + "] " + name + ": " + text);
	}

	public static void dump(String description, long number, byte[] bytes)
	{
		dump(description, number, bytes, 0, bytes == null ? 0 : bytes.length);
	}

	public static void dump(String description, long number, byte[] bytes, int offset, int length)
	{
		INSTANCE.m_out.print(buildDumpBytesString(description, null, number, bytes, offset, length, 16));
	}

	/**
	 * Builds a hex dump: a heading "description (number): length bytes", then one line per
	 * maxBytesPerLine bytes with the offset, the bytes in hex and their printable ASCII characters.
	 * Each dump line starts with linePrefix when it is not null.
	 */
	public static String buildDumpBytesString(String description, String linePrefix, long number, byte[] bytes,
			int offset, int length, int maxBytesPerLine)
	{
		String prefix = linePrefix == null ? "" : linePrefix;
		int perLine = maxBytesPerLine > 0 ? maxBytesPerLine : 16;
		if (bytes == null)
		{
			length = 0;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(description == null ? "" : description).append(" (").append(number).append("): ").append(length)
				.append(" bytes\n");
		for (int line = 0; line < length; line += perLine)
		{
			int n = Math.min(perLine, length - line);
			String addr = Integer.toHexString(line).toUpperCase();
			sb.append(prefix);
			for (int k = addr.length(); k < 8; k++)
			{
				sb.append('0');
			}
			sb.append(addr).append("  ");
			for (int k = 0; k < perLine; k++)
			{
				if (k < n)
				{
					int b = bytes[offset + line + k] & 0xFF;
					sb.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
					sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
				else
				{
					sb.append("  ");
				}
				sb.append(k % 4 == 3 ? "  " : " ");
			}
			sb.append('|');
			for (int k = 0; k < n; k++)
			{
				int b = bytes[offset + line + k] & 0xFF;
				sb.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
			}
			sb.append("|\n");
		}
		return sb.toString();
	}
}
