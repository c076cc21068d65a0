/* Stand-in for the job-variable resolver of the maker's component framework (not available):
 * replaces ${name} references in a text with the values of a set of job variables. A reference to
 * an unknown name stays as it is. The shared system resolver has the pools "system" (the Java
 * system properties) and "engine" (no variables in this plain host). */
package com.selverix.framework.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JobVarResolver
{
	public static final String VAR_OPEN = "${";

	public static final String VAR_CLOSE = "}";

	private static JobVarResolver m_sharedSystemResolver = null;

	private final Properties m_vars;

	public JobVarResolver(Properties vars)
	{
		m_vars = vars == null ? new Properties() : vars;
	}

	public static synchronized JobVarResolver getSharedSystemResolver()
	{
		if (m_sharedSystemResolver == null)
		{
			m_sharedSystemResolver = new JobVarResolver(new Properties());
		}
		return m_sharedSystemResolver;
	}

	/**
	 * @return a copy of the job variables of the pool poolName; empty for a pool this host does not
	 *         have
	 */
	public Map getJobVarsFromPool(String poolName)
	{
		Map vars = new HashMap();
		if ("system".equals(poolName))
		{
			vars.putAll(System.getProperties());
		}
		return vars;
	}

	/**
	 * @return the text split at its ${name} references, or null when it has none
	 */
	public static Object parse(String text)
	{
		if (text == null || text.indexOf(VAR_OPEN) < 0)
		{
			return null;
		}
		List parts = new ArrayList();
		StringBuffer literal = new StringBuffer();
		int pos = 0;
		boolean found = false;
		while (pos < text.length())
		{
			int open = text.indexOf(VAR_OPEN, pos);
			int close = open < 0 ? -1 : text.indexOf(VAR_CLOSE, open + VAR_OPEN.length());
			if (open < 0 || close < 0)
			{
				literal.append(text.substring(pos));
				break;
			}
			literal.append(text.substring(pos, open));
			parts.add(literal.toString());
			parts.add(text.substring(open + VAR_OPEN.length(), close));
			literal.setLength(0);
			found = true;
			pos = close + VAR_CLOSE.length();
		}
		parts.add(literal.toString());
		return found ? new JobVarResolvable(text, parts) : null;
	}

	/**
	 * @return the text of resolvable with each reference replaced by its job variable's value
	 */
	public String resolve(JobVarResolvable resolvable)
	{
		List parts = resolvable.getParts();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
		{
			String part = (String) parts.get(i);
			if (i % 2 == 0)
			{
				sb.append(part);
			}
			else
			{
				String value = m_vars.getProperty(part);
				sb.append(value != null ? value : VAR_OPEN + part + VAR_CLOSE);
			}
		}
		return sb.toString();
	}

	/**
	 * @return text with its ${name} references resolved; text itself when it has none
	 */
	public String resolve(String text)
	{
		JobVarResolvable r = (JobVarResolvable) parse(text);
		return r == null ? text : resolve(r);
	}
}
