/* Stand-in for the licence file locator of the maker's licence library (not available): it only
 * names the file where a product's licence would lie (<product>License.xml in the search
 * directory) and keeps the listeners. It grants nothing: the licence store (LicenseLoader) refuses
 * every file. */
package com.selverix.framework.license;

import com.selverix.framework.util.message.ISelverixLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LicenseFileLocator
{
	private static File m_searchDirectory = null;

	private static ISelverixLogger m_logger = null;

	private static final List m_listeners = new ArrayList();

	public LicenseFileLocator()
	{
	}

	public static synchronized void setSearchDirectory(ISelverixLogger logger, File directory)
	{
		m_logger = logger;
		m_searchDirectory = directory;
	}

	/**
	 * @return the file <product>License.xml in the search directory (by default the working
	 *         directory), whether or not it exists
	 */
	public static synchronized File locate(String product)
	{
		File dir = m_searchDirectory != null ? m_searchDirectory : new File(System.getProperty("user.dir", "."));
		File file = new File(dir, product + "License.xml");
		if (m_logger != null && m_logger.isDebugEnabled())
		{
			m_logger.log("Licence file for " + product + ": " + file.getAbsolutePath()
					+ (file.exists() ? "" : " (not found)"));
		}
		return file;
	}

	public static synchronized void addListener(ILicenseListener listener)
	{
		if (!m_listeners.contains(listener))
		{
			m_listeners.add(listener);
		}
	}

	public static synchronized void removeListener(ILicenseListener listener)
	{
		m_listeners.remove(listener);
	}
}
