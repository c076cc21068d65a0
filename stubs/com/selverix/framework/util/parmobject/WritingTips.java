/* Stand-in for the layout hints of the parameter-object writer of the maker's component framework
 * (not available). */
package com.selverix.framework.util.parmobject;

public final class WritingTips
{
	/** Each attribute on a line of its own. */
	public static final WritingTips ATTS_ON_MANY_LINES = new WritingTips(true);

	private final boolean m_attributesOnManyLines;

	private WritingTips(boolean attributesOnManyLines)
	{
		m_attributesOnManyLines = attributesOnManyLines;
	}

	public boolean isAttributesOnManyLines()
	{
		return m_attributesOnManyLines;
	}
}
