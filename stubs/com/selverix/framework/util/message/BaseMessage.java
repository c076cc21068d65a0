/* Stand-in for the base of the generated messages of the maker's component framework (not
 * available): keeps the related exception and the localized text, and gives the logger one line. */
package com.selverix.framework.util.message;

public abstract class BaseMessage
{
	/** The last localized text, written by formatLocalizedMessage() of the subclass. */
	protected String m_localizedMessage = null;

	private Throwable m_relatedException = null;

	public abstract String getId();

	public abstract Severity getSeverity();

	public abstract String formatLocalizedMessage();

	public void setRelatedException(Throwable relatedException)
	{
		m_relatedException = relatedException;
	}

	/**
	 * @return "SEVERITY [id] localized text", followed by the related exception when there is one
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getSeverity()).append(" [").append(getId()).append("] ").append(formatLocalizedMessage());
		if (m_relatedException != null)
		{
			sb.append('\n').append(m_relatedException.toString());
		}
		return sb.toString();
	}
}
