/* Stand-in for the resource description of the maker's component framework (not available): the
 * name of a resource. */
package com.selverix.framework.filesystem;

public class ResourceInfo
{
	private final String m_name;

	public ResourceInfo(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}
}
