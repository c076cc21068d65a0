/* Stand-in for the parsed job-variable text of the maker's component framework (not available):
 * a text split into literal parts and ${name} references, as JobVarResolver.parse gives it. */
package com.selverix.framework.util;

import java.util.List;

public class JobVarResolvable
{
	private final String m_text;

	/** Literal strings and variable names, alternating: literal, name, literal, ..., literal. */
	private final List m_parts;

	JobVarResolvable(String text, List parts)
	{
		m_text = text;
		m_parts = parts;
	}

	List getParts()
	{
		return m_parts;
	}

	public String toString()
	{
		return m_text;
	}
}
