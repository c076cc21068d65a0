package com.selverix.transform.util.database;

import com.selverix.transform.TransformException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.XDBConnector;
import com.selverix.transform.util.cipher.CipherFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This is a connection manager which can manages connections to various
 * databases.
 */
public final class ConnectionManager {
    /**
     * A table of established connections which store the established connections
     * with a hashable connector as key. This is a static object so it can be
     * shared by all jobs and converters.
     */
    private static Map connectionPool = new Hashtable(5);

    static {
        // add the hook
        LoggerFactory.getLogger()
                .debug("Add shutdown hook for connection pool");

        Runtime.getRuntime().addShutdownHook(new PoolHook());
    }

    /**
     * Direct connect to jdbc database with driver/url/username pattern.
     *
     * @param driver
     *            The driver.
     * @param url
     *            The URL.
     * @param username
     *            The username.
     * @param password
     *            The password.
     * @return The connection.
     * @throws SQLException
     *             If a database error happens.
     * @throws ClassNotFoundException
     */
    public static Connection getConnection(String driver, String url,
            String username, String password) throws ClassNotFoundException,
            SQLException {
        Driver drv = null;
        try {
            if ((drv = DriverManager.getDriver(url)) != null) {
                Properties properties = new Properties();
                properties.setProperty("user", username);
                properties.setProperty("password", password);

                return drv.connect(url, properties);
            }
        } catch (SQLException sqle) {
            // driver class not loaded, load it
            Class.forName(driver);
        }

        // driver class is loaded, try to connect with DriverManager
        return DriverManager.getConnection(url, username, password);
    }

    /**
     * Connect to jndi data source with jndi name.
     *
     * @param context_factory
     *            The context factory name.
     * @param provider_url
     *            The provider URL.
     * @param username
     *            The user name.
     * @param password
     *            The password.
     * @param jndi_lookup_name
     *            The JNDI lookup name.
     * @return The database connection.
     * @throws SQLException
     *             If an exception happens in database connection.
     */
    public static Connection getConnection(String context_factory,
            String provider_url, String username, String password,
            String jndi_lookup_name) throws SQLException {
        Connection conn = null;
        Context serverCtx = null;
        try {
            serverCtx = getInitialContext(context_factory, provider_url,
                    username, password);
            DataSource ds = (DataSource) serverCtx.lookup(jndi_lookup_name);
            conn = ds.getConnection();
            return conn;
        } catch (NamingException ne) {
            ne.printStackTrace();
            throw new SQLException(ne.getMessage());
        } finally {
            if (serverCtx != null) {
                try {
                    serverCtx.close();
                } catch (NamingException e) {
                    // ignore the close if something went wrong
                }
            }
        }
    }

    /**
     * Connect to database with a given connector, no matter whether this a mix
     * connector (jdbc and jndi).
     *
     * @param connector
     *            The connector bean object.
     * @return The database connection.
     * @throws ClassNotFoundException
     * @throws SQLException
     *             If an exception happens in database connection.
     * @throws TransformException
     *             if something wrong happens in the persistent storage.
     */
    public static Connection getConnection(DBConnector connector)
            throws ClassNotFoundException, SQLException, TransformException {
        Connection conn = connector.borrowPersistentStorageConnection();

        if (conn != null) {
            if (LoggerFactory.getLogger().isDebugEnabled()) {
                LoggerFactory.getLogger().debug(
                        "Get database connection: " + conn
                                + " from persistent storage.");
            }

            return conn;
        }

        synchronized (connectionPool) {

            List connList = (List) connectionPool.get(connector);
            if (connList == null) {
                connList = new ArrayList(5);
                connectionPool.put(connector, connList);
            }
            if (!connList.isEmpty()) {
                conn = (Connection) connList.remove(connList.size() - 1);
            }
        }

        if ((conn != null) && testConnection(connector, conn)) {
            if (LoggerFactory.getLogger().isDebugEnabled()) {
                LoggerFactory.getLogger().debug(
                        "Get database connection: " + conn + " from pool.");
            }

            return conn;
        }

        // get password from connector and decrypt as needed
        String password = connector.getPassword();

        if ((connector.isEncrypted()) && (password != null)
                && (password.length() > 0)) {
            try {
                password = CipherFactory.getCipher().decrypt(password);
            } catch (Exception ex) {
                throw new SQLException(
                        "Unable to decrypt the connector password: "
                                + ex.getMessage());
            }
        }

        // get connection from jdbc or jndi
        if ((connector instanceof XDBConnector)) {
            XDBConnector xdb = (XDBConnector) connector;
            conn = getConnection(xdb.getContextFactory(), xdb.getUrl(),
                    xdb.getUsername(), password, xdb.getJndiName());
        } else {
            conn = getConnection(connector.getDriver(), connector.getUrl(),
                    connector.getUsername(), password);

            if (LoggerFactory.getLogger().isDebugEnabled()) {
                LoggerFactory.getLogger().debug(
                        "Get new database connection: " + conn);
            }
        }
        return conn;
    }

    /**
     * Release the database connection. The database connection can be stored in
     * persistent storage or a shared pool.
     *
     * @param connector
     *            The connector of the connection.
     * @param conn
     *            The connection established with the connector.
     */
    public static void releaseConnection(DBConnector connector, Connection conn) {
        if (connector.isPersistentStorageConnector()) {
            String connInfo = "Release database connection: " + conn
                    + " to persistent storage.";
            connector.returnConnectionToPersistentStorage(conn);

            if (LoggerFactory.getLogger().isDebugEnabled()) {
                LoggerFactory.getLogger().debug(connInfo);
            }

            return;
        }

        List connList = null;

        synchronized (connectionPool) {
            connList = (List) connectionPool.get(connector);
            if (connList == null) {
                connList = new ArrayList(5);
                connectionPool.put(connector, connList);
            }
        }

        if (LoggerFactory.getLogger().isDebugEnabled()) {
            LoggerFactory.getLogger().debug(
                    "Release database connection: " + conn);
        }

        synchronized (connectionPool) {
            connList.add(conn);
        }
    }

    /**
     * Terminates the connection manager and closes all open connections in
     * database. It closes all connections referred to in all <code>Lists</code>
     * in the connection pool <code>Map</code>.
     */
    public static void terminate() {
        for (Iterator it = connectionPool.values().iterator(); it.hasNext();) {
            List connList = (List) it.next();
            for (Iterator ite = connList.iterator(); ite.hasNext();) {
                Connection conn = (Connection) ite.next();
                if (LoggerFactory.getLogger() != null
                        && LoggerFactory.getLogger().isDebugEnabled()) {
                    LoggerFactory.getLogger().debug(
                            "Close connection: " + conn);
                }
                try {
                    conn.close();
                } catch (SQLException sqle) {
                    LoggerFactory.getLogger().info(sqle.getMessage());
                }
            }
        }
    }

    /**
     * Resets the connection manager. The connection manager is at the same time
     * terminated and the connection pool is erased. After a call to this method
     * has been made, the connection manager is ready for a new conversion job.
     */
    public static void reset() {
        terminate();
        connectionPool.clear();
    }

    /**
     * Get the JNDI initial context.
     *
     * @param context_factory
     *            The JNDI context factory name.
     * @param url
     *            The URL to connect.
     * @param username
     *            The name of the user.
     * @param password
     *            The password.
     * @return The <code>InitialContext</code> object.
     * @throws NamingException
     *             If the initial context can not be created.
     */
    private static Context getInitialContext(String context_factory,
            String url, String username, String password)
            throws NamingException {
        Properties p = new Properties();
        // set the JNDI factory name
        if ((context_factory != null) && (context_factory.length() > 0)) {
            p.put(Context.INITIAL_CONTEXT_FACTORY, context_factory);
        }
        // set provider URL
        if ((url != null) && (url.length() > 0)) {
            p.put(Context.PROVIDER_URL, url);
        }
        // user name and password is not always needed
        if (username != null) {
            p.put(Context.SECURITY_PRINCIPAL, username);

            if (password != null) {
                p.put(Context.SECURITY_CREDENTIALS, password);
            }
        }

        return (new InitialContext(p));
    }

    /**
     * Test the validity of a specified connection.
     *
     * @param connector
     *            The database connector with which the connection is built.
     * @param connection
     *            The connection to be test.
     * @return <code>true</code> if the given connection is valid db
     *         connection, else <code>false</code>.
     */
    public static boolean testConnection(DBConnector connector,
            Connection connection) {
        boolean result = true;
        Statement stmt = null;

        String tableName = "";

        // get the test query
        try {
            tableName = connector.getValiationTable();
        } catch (TransformException e) {
            // no validation table, fall back to the auto commit check
        }

        try {
            // if it is a table, try to query
            if (tableName.length() > 0) {
                stmt = connection.createStatement();
                stmt.executeQuery("SELECT 1 FROM " + tableName);
                stmt.close();
            } else {
                // simply ask for the auto commit mode
                connection.getAutoCommit();
            }
        } catch (SQLException ex) {
            if ((LoggerFactory.getLogger() != null)
                    && LoggerFactory.getLogger().isDebugEnabled()) {
                LoggerFactory.getLogger().debug(
                        "Connection test for \"" + connection + "\" failed", ex);
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }

                connection.close();
            } catch (SQLException e) {
                // ignore the close if something went wrong
            }

            result = false;
        }

        return (result);
    }
}
