/* Stand-in for the resource-bundle holder of the maker's component framework (not available): looks
 * a named bundle up through java.util.ResourceBundle for the default locale. */
package com.selverix.framework.util;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class ResourceBundleWrapper
{
	private static final Map m_wrappers = new HashMap();

	private final String m_baseName;

	private ResourceBundleWrapper(String baseName)
	{
		m_baseName = baseName;
	}

	public static synchronized ResourceBundleWrapper getBundleWrapper(String baseName)
	{
		ResourceBundleWrapper wrapper = (ResourceBundleWrapper) m_wrappers.get(baseName);
		if (wrapper == null)
		{
			wrapper = new ResourceBundleWrapper(baseName);
			m_wrappers.put(baseName, wrapper);
		}
		return wrapper;
	}

	/**
	 * @return the bundle for the default locale (ResourceBundle caches it)
	 */
	public ResourceBundle getBundle()
	{
		return ResourceBundle.getBundle(m_baseName);
	}
}
