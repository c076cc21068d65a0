/* Stand-in for the persistent storage parameters of the maker's component framework (not
 * available): whether a storage is enabled and its JDBC connection settings. */
package com.selverix.framework.persistance.parm;

public class PersistentStorageParm
{
	private boolean m_enabled = false;

	private final ConnectionParm m_connection = new ConnectionParm();

	public boolean getEnabled()
	{
		return m_enabled;
	}

	public ConnectionParm getConnection()
	{
		return m_connection;
	}

	/**
	 * User, password and JDBC settings of a connection.
	 */
	public static class ConnectionParm
	{
		private String m_userName = "";

		private String m_password = "";

		private final JdbcConnectionParm m_jdbcConnection = new JdbcConnectionParm();

		public String getUserName()
		{
			return m_userName;
		}

		public String getPassword()
		{
			return m_password;
		}

		public JdbcConnectionParm getJdbcConnection()
		{
			return m_jdbcConnection;
		}
	}

	/**
	 * JDBC driver class and URL of a connection.
	 */
	public static class JdbcConnectionParm
	{
		private String m_jdbcDriver = "";

		private String m_url = "";

		public String getJdbcDriver()
		{
			return m_jdbcDriver;
		}

		public String getUrl()
		{
			return m_url;
		}
	}
}
