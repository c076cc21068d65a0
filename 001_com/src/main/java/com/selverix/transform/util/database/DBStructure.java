package com.selverix.transform.util.database;

import com.selverix.transform.TransformException;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.MagicElement;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * A class that gets a database structure.
 */
public class DBStructure {

    /**
     * Get the record structure of a specified table(or result of query).
     *
     * @param propMap
     *            The properties map from client.
     * @param isOut
     *            <code>true</code> if it is for document editing.
     * @return The record structure.
     * @exception Exception
     *                If any exception happens.
     */
    public static Element getDBStructure(Map propMap, boolean isOut)
            throws Exception {
        Connection connection = null;
        DBConnector connector = null;
        Statement statement = null;
        ResultSet resultSet = null;

        Element rootElement = new MagicElement("JDBC");
        connector = (DBConnector) propMap.get("dbConnector");
        String query = (String) propMap.get("query");
        String table = (String) propMap.get("table");
        String columnNameCase = (String) propMap.get("columnNameCase");

        try {
            if (isOut && (query != null) && (query.length() > 0)) {
                // query should be parsed only when get out structure
                String[] columns = SQLHelper.getColumnsFromQuery(query);
                for (int i = 0; i < columns.length; i++) {
                    rootElement.addContent(new MagicElement(columns[i]));
                }
            } else {
                if (connector == null) {
                    throw new Exception("No db config information.");
                }

                connection = ConnectionManager.getConnection(connector);
                statement = connection.createStatement();

                if ((table != null) && (table.length() > 0)) {
                    rootElement = new MagicElement(table);
                    resultSet = statement.executeQuery("SELECT * FROM "
                            + table);
                } else if ((query != null) && (query.length() > 0)) {
                    resultSet = statement.executeQuery(query);
                }

                if (resultSet == null) {
                    throw new Exception("No query or table information.");
                }

                ResultSetMetaData metaData = resultSet.getMetaData();
                int columnCount = metaData.getColumnCount();

                for (int i = 1; i <= columnCount; i++) {
                    String name = metaData.getColumnName(i);
                    if ((columnNameCase != null)
                            && columnNameCase.equalsIgnoreCase("upper")) {
                        name = name.toUpperCase();
                    } else if ((columnNameCase != null)
                            && columnNameCase.equalsIgnoreCase("lower")) {
                        name = name.toLowerCase();
                    }
                    Element column_element = new MagicElement(name);
                    rootElement.addContent(column_element);
                }
            }
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException se) {
                    System.out.println(se.getMessage());
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException se) {
                    System.out.println(se.getMessage());
                }
            }
            if ((connection != null) && (connector != null)) {
                ConnectionManager.releaseConnection(connector, connection);
            }
        }

        return (rootElement);
    }

    /**
     * Get all catalogs of the DB.
     *
     * @param dbConnector
     *            The db connector.
     * @return All available catalog names as a array.
     * @throws SQLException
     *             if a database access error occurs.
     * @throws ClassNotFoundException
     * @throws TransformException
     */
    public static String[] getCatalogs(DBConnector dbConnector)
            throws SQLException, ClassNotFoundException, TransformException {
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            List nameList = new ArrayList();
            connection = ConnectionManager.getConnection(dbConnector);
            DatabaseMetaData metaData = connection.getMetaData();

            resultSet = metaData.getCatalogs();
            while (resultSet.next()) {
                nameList.add(resultSet.getString("TABLE_CAT"));
            }
            String[] names = (String[]) nameList
                    .toArray(new String[0]);

            return names;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }

            } catch (SQLException se) {
                System.out.println(se.getMessage());
            }

            if (connection != null) {
                ConnectionManager.releaseConnection(dbConnector, connection);
            }
        }
    }

    /**
     * Get all schemas of the DB.
     *
     * @param dbConnector
     *            The db connector.
     * @return All available schema names as a String[n][2] array. The first
     *         String is the name of the schema. And the second String is the
     *         catalog of the schema. The second String is null if the result
     *         does not provide a catalog column.
     * @throws SQLException
     *             if a database access error occurs.
     * @throws ClassNotFoundException
     * @throws TransformException
     */
    public static String[][] getSchemas(DBConnector dbConnector)
            throws SQLException, ClassNotFoundException, TransformException {
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            List nameList = new ArrayList();
            connection = ConnectionManager.getConnection(dbConnector);
            DatabaseMetaData metaData = connection.getMetaData();

            resultSet = metaData.getSchemas();
            int columnCount = resultSet.getMetaData().getColumnCount();

            while (resultSet.next()) {
                String[] s = new String[2];
                s[0] = resultSet.getString(1); // schema name

                if (columnCount == 2) {
                    try {
                        s[1] = resultSet.getString(2); // catalog name
                    } catch (SQLException ignored) {
                        s[1] = null; // some databases don't really provide the
                        // catalog
                    }
                } else {
                    s[1] = null; // some databases don't really provide the
                    // catalog
                }

                nameList.add(s);
            }
            String[][] names = (String[][]) nameList
                    .toArray(new String[0][0]);

            return names;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                System.out.println(se.getMessage());
            }

            if (connection != null) {
                ConnectionManager.releaseConnection(dbConnector, connection);
            }
        }
    }

    /**
     * Get names of all tables and views in the DB. This is just a convenient
     * method for
     * {@link #getDBTableAndViewNames(DBConnector, String, String, String, boolean)}.
     *
     * @param dbConnector
     *            The db connector.
     * @return All available table and view names as a sorted array.
     * @throws SQLException
     *             if a database access error occurs.
     * @throws ClassNotFoundException
     * @throws TransformException
     */
    public static String[] getDBTableAndViewNames(DBConnector dbConnector)
            throws SQLException, ClassNotFoundException, TransformException {
        return getDBTableAndViewNames(dbConnector, null, null, null, false);
    }

    /**
     * Get names of tables and views according to the given catalog, schema name
     * pattern and table name pattern.
     *
     * @param dbConnector
     *            The db connector.
     * @param catalog
     *            The parameter is used to narrow the search, specifying that
     *            only tables with this catalog name should be returned.
     * @param schemaPattern
     *            It is a SQL LIKE expression. The parameter is used to narrow
     *            the search, specifying that the tables from only the schemas
     *            which match the pattern should be returned.
     * @param tableNamePattern
     *            It is a SQL LIKE expression. The parameter is used to narrow
     *            the search, specifying that the only tables with name match
     *            the pattern should be returned.
     * @param fullyQualifiedName
     *            Specifies whether the name should be the full qualified name
     *            (with schema).
     * @return All available table and view names.
     * @throws SQLException
     *             If an error happens in db connecting.
     * @throws ClassNotFoundException
     * @throws TransformException
     */
    public static String[] getDBTableAndViewNames(DBConnector dbConnector,
            String catalog, String schemaPattern, String tableNamePattern,
            boolean fullyQualifiedName) throws SQLException,
            ClassNotFoundException, TransformException {
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            List nameList = new ArrayList();
            connection = ConnectionManager.getConnection(dbConnector);
            DatabaseMetaData metaData = connection.getMetaData();

            // retrieve the "TABLE" and "VIEW" type table list
            resultSet = metaData.getTables(catalog, schemaPattern,
                    tableNamePattern, new String[] { "TABLE", "VIEW" });

            while (resultSet.next()) {
                String schema = resultSet.getString(2); // get schema name
                String table = resultSet.getString(3); // get table/view name
                if (fullyQualifiedName && (schema != null)
                        && (schema.length() > 0)) {
                    table = schema + "." + table;
                }

                nameList.add(table);
            }

            String[] names = new String[nameList.size()];
            nameList.toArray(names);
            Arrays.sort(names);

            return names;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }

            } catch (SQLException se) {
                System.out.println(se.getMessage());
            }

            if (connection != null) {
                ConnectionManager.releaseConnection(dbConnector, connection);
            }
        }
    }

    /**
     * Get a <code>Map</code> of all exported keys of a table.
     *
     * @param dbConnector
     *            The <code>DBConnector</code> object.
     * @param catalog
     *            The catalog name.
     * @param schema
     *            The schema name.
     * @param table
     *            The table name.
     * @return Map A map of exported key info. The key of the map is primary key
     *         column name.
     * @throws SQLException
     *             if a database access error occurs.
     * @throws ClassNotFoundException
     * @throws TransformException
     */
    public static Map getExportedKeys(DBConnector dbConnector, String catalog,
            String schema, String table) throws SQLException,
            ClassNotFoundException, TransformException {
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            Map map = new HashMap();
            connection = ConnectionManager.getConnection(dbConnector);
            DatabaseMetaData metaData = connection.getMetaData();

            resultSet = metaData.getExportedKeys(catalog, schema, table);

            while (resultSet.next()) {
                String primaryKey = resultSet.getString(4);// primary key
                // column
                Collection foreign = (Collection) map.get(primaryKey);
                if (foreign == null) {
                    foreign = new ArrayList();
                    map.put(primaryKey, foreign);
                }

                String foreignTable = resultSet.getString(7); // foreign key
                // table
                String foreignKey = resultSet.getString(8); // foreign key
                // column
                foreign.add(new String[] { foreignTable, foreignKey });
            }
            return map;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                System.out.println(se.getMessage());
            }

            if (connection != null) {
                ConnectionManager.releaseConnection(dbConnector, connection);
            }
        }
    }

    /**
     * Get all columns of the given table in DB by querying the table and
     * reading the result set metadata.
     *
     * @param dbConnector
     *            The db connector.
     * @param catalog
     *            Not used.
     * @param schemaPattern
     *            Not used.
     * @param table
     *            The name of the table.
     * @return All available column names.
     * @throws SQLException
     *             If a database error occurs.
     * @throws ClassNotFoundException
     * @throws TransformException
     */
    public static String[] getColumns(DBConnector dbConnector, String catalog,
            String schemaPattern, String table) throws SQLException,
            ClassNotFoundException, TransformException {

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            List l = new ArrayList();
            connection = ConnectionManager.getConnection(dbConnector);
            statement = connection.createStatement();
            resultSet = statement.executeQuery("SELECT * FROM " + table);
            ResultSetMetaData rsmd = resultSet.getMetaData();
            int count = rsmd.getColumnCount();
            for (int n = 1; n <= count; n++) {
                l.add(rsmd.getColumnName(n));
            }
            return (String[]) l.toArray(new String[0]);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                System.out.println(se.getMessage());
            }

            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException se) {
                System.out.println(se.getMessage());
            }

            if (connection != null) {
                ConnectionManager.releaseConnection(dbConnector, connection);
            }
        }
    }
    
    public static void main(String[] args) {
    	Map properties = new HashMap(4);
        properties.put("driver", new Variable("oracle.jdbc.driver.OracleDriver", null));
        properties.put("url", new Variable("jdbc:oracle:thin:@dbhost.example:1521:sampledb", null));
        properties.put("password", new Variable("<password>", null));
        properties.put("username", new Variable("dbuser", null));
        DBConnector conn = new DBConnector(properties);
        try {
			String[] catalogs = getCatalogs(conn);
			for (int i = 0; i < catalogs.length; i++) {
				System.out.println("catalog: " + catalogs[i]);
			}
			
			String[][] names = getSchemas(conn);
			for (int i = 0; i < names.length; i++) {
				System.out.println("catalog: " + names[i][1]+"\tscheam: "+names[i][0]);
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}
    }
}
