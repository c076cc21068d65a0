/* Stand-in for the resource repository of the maker's component framework (not available). */
package com.selverix.framework.filesystem;

import java.util.List;

public interface IRepository
{
	/** @return the file systems (IFileSystem) of the repository */
	List getFileSystems();

	/** @return the resource of that name, or null when the repository has none */
	IResourceObject findResource(String name);
}
