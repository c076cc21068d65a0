/* Stand-in for a resource of the repository of the maker's component framework (not available). */
package com.selverix.framework.filesystem;

public interface IResourceObject
{
	/** @return the full path of the resource */
	String getFullyQualifiedName();
}
