/* Stand-in for the repository connector interface of the maker's component framework (not
 * available). */
package com.selverix.framework.filesystem;

public interface IRepositoryConnector
{
	/** @return true when the resource has changed since it was last synchronized */
	boolean resynchronize(ResourceInfo info);
}
