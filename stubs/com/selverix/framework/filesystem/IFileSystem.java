/* Stand-in for a file system of the repository of the maker's component framework (not
 * available). */
package com.selverix.framework.filesystem;

public interface IFileSystem
{
	IResourceObject getRoot();
}
