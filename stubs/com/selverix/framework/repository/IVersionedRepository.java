/* Stand-in for the versioned repository interface of the maker's component framework (not
 * available). The plain host's repository is not versioned. */
package com.selverix.framework.repository;

import com.selverix.framework.filesystem.IRepository;

public interface IVersionedRepository extends IRepository
{
}
