/* Stand-in for the persistent storage interface of the maker's component framework (not
 * available): a pool of JDBC connections. */
package com.selverix.framework.persistance;

import java.sql.Connection;

public interface IPersistentStorage
{
	Connection borrowConnection();

	void returnConnection(Connection connection);
}
