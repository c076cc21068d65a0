/* Stand-in for the command-line helper of the maker's component framework (not available). A
 * program lists its arguments as ArgDefs; parseArgs takes arguments of the form -name=value
 * (the name in any case) and hands each value to the setter set<Name>(String) of the program.
 * -argfile=file reads further arguments from a file, one a line. An argument that no ArgDef names
 * is refused with an IllegalArgumentException that lists the valid ones. */
package com.selverix.framework.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class MainHelper
{
	/** A string argument, handed on as it is. */
	public static final int ARG_TYPE_STRING = 0;

	/** The argument that reads further arguments from a file. */
	public static final String ARGFILE = "argfile";

	private final String m_programName;

	private final ArgDef[] m_argDefs;

	private final int m_successRc;

	protected MainHelper(String programName, ArgDef[] argDefs, int successRc)
	{
		m_programName = programName;
		m_argDefs = argDefs;
		m_successRc = successRc;
	}

	/**
	 * Hands each -name=value argument to its setter, in the order given.
	 */
	public void parseArgs(String[] args) throws Exception
	{
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i].trim();
			if (arg.length() == 0)
			{
				continue;
			}
			if (!arg.startsWith("-"))
			{
				throw wrongArg(arg);
			}
			int eq = arg.indexOf('=');
			String name = eq < 0 ? arg.substring(1) : arg.substring(1, eq);
			String value = eq < 0 ? null : arg.substring(eq + 1);
			if (name.equalsIgnoreCase(ARGFILE) && value != null)
			{
				parseArgs(readArgFile(value));
				continue;
			}
			ArgDef def = findArgDef(name);
			if (def == null || value == null)
			{
				throw wrongArg(arg);
			}
			def.apply(this, value);
		}
	}

	private ArgDef findArgDef(String name)
	{
		for (int i = 0; i < m_argDefs.length; i++)
		{
			if (m_argDefs[i].getName().equalsIgnoreCase(name))
			{
				return m_argDefs[i];
			}
		}
		return null;
	}

	private static String[] readArgFile(String fileName) throws IOException
	{
		List lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// An argument may be quoted in the file as on the command line.
				line = line.trim();
				if (line.length() > 1 && line.startsWith("\"") && line.endsWith("\""))
				{
					line = line.substring(1, line.length() - 1);
				}
				lines.add(line);
			}
		}
		finally
		{
			reader.close();
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	private IllegalArgumentException wrongArg(String arg)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_programName).append(": invalid argument \"").append(arg).append("\". Valid args are -")
				.append(ARGFILE).append("=file");
		for (int i = 0; i < m_argDefs.length; i++)
		{
			sb.append(", -").append(m_argDefs[i].getName().toLowerCase()).append("=value");
		}
		return new IllegalArgumentException(sb.toString());
	}

	/**
	 * One argument of a program: its name, its type and the class whose set<Name> method takes it.
	 */
	public static class ArgDef
	{
		private final String m_name;

		private final int m_type;

		private final Class m_owner;

		public ArgDef(String name, int type, Class owner)
		{
			m_name = name;
			m_type = type;
			m_owner = owner;
		}

		public String getName()
		{
			return m_name;
		}

		void apply(Object target, String value) throws Exception
		{
			Method setter = m_owner.getMethod("set" + m_name, new Class[] { String.class });
			try
			{
				setter.invoke(target, new Object[] { value });
			}
			catch (InvocationTargetException e)
			{
				Throwable cause = e.getCause();
				if (cause instanceof Exception)
				{
					throw (Exception) cause;
				}
				throw (Error) cause;
			}
		}
	}
}
