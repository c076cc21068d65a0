/*
 * Runs an SQL query over a connection named by the first argument. It returns the first row's
 * columns joined by commas, or "" when there are no rows. The connection comes from
 * ConnectionManager for the environment's DBConnector and is handed back in finish after every
 * run, successful or not. Any failure is rethrown as a FunctionException, and a warning is logged
 * on each call.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.database.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * RUN_QUERY Function, runs any query and returns a String value
 * with all of the given values comma seperated.
 */
public class RUN_QUERY extends AbstractFunction
{

	/**
	 * The name of the function
	 */
	public static final String DEFAULT_NAME = "RUN_QUERY";

	private static final String DEFAULT_DESCRIPTION =
		"The RUN_QUERY function returns the result of a query that " + "number into given variable.";

	private static final String DESCRIPTION_KEY = "function.RUN_QUERY.description";

	static final String FUNCTION_NOT_FOUND = "800-0011";

	/**
	 * Query TimeOut in seconds
	 */
	private static final int TIME_OUT = 60;

	/**
	 * Constructor, simply sets the values of the functin
	 */
	public RUN_QUERY()
	{
		this.setName(DEFAULT_NAME);
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 2;
		flagCacheResult = true;
	}

	public Object execute() throws Exception
	{
		LoggerFactory.getLogger().warn(
			"Cached function 'RUN_QUERY' is not recommended for use. " + "Use 'EXECUTE_QUERY' function.");
		String connName = (String) this.getFunctionContext().getArgument(0).getValueInstance();
		String query = (String) this.getFunctionContext().getArgument(1).getValueInstance();

		TransformRegistry env = this.getFunctionContext().getRunningEnv();
		DBConnector dbConn = env.getDBConnector(connName);

		Connection conn = null;
		Statement stmt = null;
		if (dbConn != null)
		{
			try
			{
				conn = ConnectionManager.getConnection(dbConn);
				stmt = conn.createStatement();
				stmt.setQueryTimeout(TIME_OUT);

				ResultSet rset = stmt.executeQuery(query);
				// Move to the first row
				if (rset.next())
				{

					StringBuffer sb = new StringBuffer();
					// read columns until reading past the last one fails
					int count = 1;
					try
					{
						while (true)
						{
							String val = rset.getString(count);
							if (val == null || val.equalsIgnoreCase("NULL"))
							{
								// SQL NULL and the text NULL in any case both end up as "null",
								// because appending a null String writes that word. A row of 1,
								// NULL and x therefore gives "1,null,x".
								val = null;
							}
							sb.append(val).append(",");
							count++;
						}
					}
					catch (Exception e)
					{

						// drop the trailing comma
						if (sb.length() > 0)
						{
							sb.deleteCharAt(sb.length() - 1);
						}
						return sb.toString();
					}
				}
				return new String("");
			}
			catch (Exception e)
			{
				throw new FunctionException("ERROR", "function.run.runtimeErr", new String[] {
					name, e.toString() });
			}
			finally
			{
				// Runs on every exit, including the return inside the inner catch.
				finish(stmt, conn, dbConn);
			}
		}
		else
		{
			throw new FunctionException("ERROR", "function.run.runtimeErr", new String[] {
				name, "Can't find connection: " + connName });
		}
	}

	private void finish(Statement stmt, Connection conn, DBConnector dbConn)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException se)
			{
				// A failed close is only printed, and the connection is still released below.
				System.out.println(se.getMessage());
			}
		}

		if (conn != null)
		{
			ConnectionManager.releaseConnection(dbConn, conn);
		}
	}

	/**
	 * @return String
	 */
	public Class getReturnType()
	{
		return java.lang.String.class;
	}

}
