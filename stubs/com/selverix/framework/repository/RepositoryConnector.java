/* Stand-in for the repository connector of the maker's component framework (not available). In
 * the plain host the repository is the file system: a resource has changed when its file's
 * modification time or size differs from the last time it was asked about. */
package com.selverix.framework.repository;

import com.selverix.framework.filesystem.IRepositoryConnector;
import com.selverix.framework.filesystem.ResourceInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RepositoryConnector implements IRepositoryConnector
{
	/** Resource name to "modification time/size" when it was last asked about. */
	private final Map m_seen = new HashMap();

	public synchronized boolean resynchronize(ResourceInfo info)
	{
		if (info.getName() == null)
		{
			return false;
		}
		File file = new File(info.getName());
		String state = file.lastModified() + "/" + file.length();
		Object last = m_seen.put(info.getName(), state);
		return last != null && !last.equals(state);
	}
}
