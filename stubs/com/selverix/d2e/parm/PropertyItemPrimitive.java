/* Stand-in for the base of the parameter value holders of the maker's d2e library (not available).
 * A value given as text that holds job-variable references (${name}) is kept unresolved in
 * m_resolvable and resolved, through the handler's job-variable resolver, each time the value is
 * read; other text is parsed at once by parseResolvedString. */
package com.selverix.d2e.parm;

import com.selverix.framework.util.JobVarResolvable;
import com.selverix.framework.util.JobVarResolver;

public abstract class PropertyItemPrimitive implements Cloneable, IHasPreferredDefaults
{
	protected ParmHandler m_handler;

	protected final PropertyInfo m_info;

	/** The text with job-variable references not yet resolved, or null. */
	protected JobVarResolvable m_resolvable = null;

	public PropertyItemPrimitive(ParmHandler handler, PropertyInfo info)
	{
		m_handler = handler;
		m_info = info;
	}

	public abstract void init();

	public abstract void init(boolean usePreferredDefaults);

	/**
	 * Sets the value from text that holds no job-variable reference.
	 */
	protected abstract void parseResolvedString(String value) throws ParmException;

	/**
	 * @return the value as text; the unresolved text while there is one
	 */
	public abstract String getValueAsString();

	/**
	 * Every item can be set to its preferred default.
	 */
	public boolean handlesPreferredDefaults()
	{
		return true;
	}

	/**
	 * Sets the value from the text of a parameter file.
	 */
	public void parse(String value) throws ParmException
	{
		JobVarResolvable r = (JobVarResolvable) JobVarResolver.parse(value);
		if (r == null)
		{
			m_resolvable = null;
			parseResolvedString(value);
		}
		else
		{
			m_resolvable = r;
			// An unresolved value is checked when it is read, once the job variables are known.
		}
	}

	/**
	 * Resolves the unresolved text, if there is one, and parses the result. While a referenced job
	 * variable is not known, the value stays as it was.
	 *
	 * @throws IllegalArgumentException when the resolved text is not a valid value
	 */
	protected void resolveAndParse()
	{
		if (m_resolvable != null)
		{
			JobVarResolver resolver = m_handler == null ? null : m_handler.getPoJobVarResolver();
			String text = resolver == null ? m_resolvable.toString() : resolver.resolve(m_resolvable);
			if (JobVarResolver.parse(text) != null)
			{
				return;
			}
			try
			{
				parseResolvedString(text);
			}
			catch (ParmException e)
			{
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
	}

	public boolean isResolvable()
	{
		return m_resolvable != null;
	}

	/**
	 * @return the text as given, job-variable references included
	 */
	public String getUnresolvedValue()
	{
		return m_resolvable != null ? m_resolvable.toString() : getValueAsString();
	}

	/**
	 * Appends "indentation Name...value" to sb.
	 */
	public void fillReportBuffer(StringBuffer sb, int indent)
	{
		ParmHandler.fillWithIndentation(sb, indent);
		sb.append(m_info.getName()).append("...").append(getValueAsString());
	}

	/**
	 * @return a copy of this item that belongs to handler
	 */
	public Object clone(ParmHandler handler)
	{
		try
		{
			PropertyItemPrimitive copy = (PropertyItemPrimitive) super.clone();
			copy.m_handler = handler;
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	public int hashCode()
	{
		String s = getUnresolvedValue();
		return s == null ? 0 : s.hashCode();
	}
}
