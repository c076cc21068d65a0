/*
 * Calls a named database function through a connector looked up by name, passes any further
 * arguments as string parameters, and returns the first column of the first row as a string.
 * execute builds the SELECT text, borrows a connection from ConnectionManager, binds the
 * parameters and runs the query. finish then closes the statement and releases the connection on
 * every path out of the try block. The constructor marks the result as cacheable.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class STORED_FUNC extends AbstractFunction {
	public static final String DEFAULT_NAME = "STORED_FUNC";
	private static final String DEFAULT_DESCRIPTION = "The STORED_FUNC will run a Function in the database and return the returned value to the user";
	private static final String DESCRIPTION_KEY = "function." + DEFAULT_NAME + ".description";
	private static final int TIME_OUT = 60; //in seconds.

	public STORED_FUNC() {
		setName(DEFAULT_NAME);
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 2;
		flagCacheResult = true;
	}

	public Object execute() throws Exception {
		LoggerFactory.getLogger().warn("Cached function 'STORED_FUNC' is not recommended for use. Use 'EXECUTE_STORED_FUNC' function.");
		
		com.pelrivan.magicgate.kernel.function.Argument[] argList = getFunctionContext().getArguments();
		String connName = (String) argList[0].getValueInstance();
		String functionName = (String) argList[1].getValueInstance();

		String returnVal = "";

		//get the DB conn.
		TransformRegistry env = getFunctionContext().getRunningEnv();

		DBConnector dbConn = env.getDBConnector(connName);
		Connection conn = null;
		Statement statement = null;
		if (dbConn != null) {
			try {
				//build the query:
				StringBuffer query = new StringBuffer();
				// Arguments 0 and 1 are the connection name and the function name, and the rest
				// become placeholders. With four arguments the text is "SELECT <name> (?, ?)", and
				// with exactly two arguments no parentheses are added.
				query.append("SELECT " + ORASTOREDFUNC.checkedObjectName(functionName));

				if (argList.length > 2) {
					query.append(" (");
				}
				//append placeholders; the values are bound below
				String[] params = new String[argList.length - 2];
				for (int i = 2; i < argList.length; i++) {
					String argStr = (String) argList[i].getValueInstance();

					params[i - 2] = argStr;
					query.append("?");
					if (i != argList.length - 1) { //not last one
						query.append(", ");
					}
				}
				if (argList.length > 2) {
					query.append(")");
				}

				conn = ConnectionManager.getConnection(dbConn);
				PreparedStatement preparedStatement = conn.prepareStatement(query.toString());
				statement = preparedStatement;
				statement.setQueryTimeout(TIME_OUT); // set timeout to TIME_OUT sec

				// Placeholders are one-based, so params[0] binds to index 1; a null argument is
				// bound as SQL NULL of type VARCHAR rather than as a string.
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null) {
						preparedStatement.setString(i + 1, params[i]);
					} else {
						preparedStatement.setNull(i + 1, Types.VARCHAR);
					}
				}

				ResultSet resultSet = preparedStatement.executeQuery();

				// With no row, the initial empty string is returned; a SQL NULL, or the text
				// "NULL" in any letter case, becomes null.
				if (resultSet.next()) {
					returnVal = resultSet.getString(1);
					if (returnVal == null || returnVal.equalsIgnoreCase("NULL")) {
						returnVal = null;
					}
				}

				statement.close();

			} catch (Exception e) {
				e.printStackTrace();
				throw new FunctionException("ERROR", "function.run.runtimeErr", new String[] { name, e.toString()});
			} finally {
				this.finish(statement, conn, dbConn);
			}

		} else {
			throw new FunctionException("ERROR", "function.run.runtimeErr", new String[] { name, "Can't find connection: " + connName});
		}
		return returnVal;
	}

	private void finish(Statement stmt, Connection conn, DBConnector dbConn) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException se) { // suppresses error
				System.out.println(se.getMessage());
			}
		}
		if (conn != null) {
			ConnectionManager.releaseConnection(dbConn, conn);
		}
	}

	public Class getReturnType() {
		return String.class;
	}

}
