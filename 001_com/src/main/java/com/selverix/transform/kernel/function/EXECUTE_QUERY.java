package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.database.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This Function Executes a Query and returns the first record returned into vairable.
 */
public class EXECUTE_QUERY extends AbstractFunction {

	public static final String DEFAULT_NAME = "EXECUTE_QUERY";
    private static final String DEFAULT_DESCRIPTION =
        "The EXEQUTE_QUERY replaces depricated RUN_QUERY and returns the result of a query that number into given variable.";
    private static final String DESCRIPTION_KEY = "function.EXECUTE_QUERY.description";

    static final String FUNCTION_NOT_FOUND="800-0011";


	// query timeout
	private final static int TIME_OUT = 60;  // seconds

	public EXECUTE_QUERY() {

		//arg0 : The connector name in the Main TF
		//arg1 : The Query to be run
		//arg2 : true means reuse a cached result.

		setName(DEFAULT_NAME);
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        argCount = 3;
	}

	@Override
	public Object execute() throws Exception {

    	String connName = (String) getFunctionContext().getArgument(0).getValueInstance();
    	String query = (String) getFunctionContext().getArgument(1).getValueInstance();
    	String reusable = (String) getFunctionContext().getArgument(2).getValueInstance();


    	//arg2 indicates whether reuse the result for the function
    	//It should be "true" or "false"
    	TransformRegistry env = getFunctionContext().getRunningEnv();
    	if (Boolean.valueOf(reusable).booleanValue()) {
    		flagCacheResult = true;
			// if result exists for this function instance, return
			Object cached = env.getCachedResult(this);
			if (cached != null) {
				return cached;
			}
    	}


		// try to get the connector from the list of connectors declared in the TF
    	DBConnector dbConn = env.getDBConnector(connName);

		Connection conn = null;
		Statement stmt = null;

		if (dbConn != null) {
            try {
				conn = ConnectionManager.getConnection(dbConn);

				stmt = conn.createStatement();
				stmt.setQueryTimeout(TIME_OUT);

				ResultSet rset = stmt.executeQuery(query);
				String result = null;
				//This section will get all the fields of the first row.
				//They are separated by commas.

				if (rset.next()) {
					StringBuffer sb = new StringBuffer();
					int count = 1;
					try {
						// reads columns until getString fails past the last one
						while (true) {
							String val = rset.getString(count);
							if (val == null
									|| val.equalsIgnoreCase("NULL")) {
								val = null;
							}
							sb.append(val).append(",");
							count++;
						}
					} catch (Exception e) {
						
						if(sb.length()>0) sb.deleteCharAt(sb.length()-1);
						result = sb.toString();
					}
				} else {
					result = new String("");
				}

				if (flagCacheResult) {
					// cache result
					env.putCachedResult(this, result);
				}
				return result;
		    } catch (Exception ex) {
                throw new FunctionException( "ERROR", FunctionException.RUNTIME_ERR,
                        new String[] { name, ex.toString() });
            } finally {
            	finish(stmt,conn, dbConn);
            }
        }


		throw new FunctionException(
				"ERROR",
				FunctionException.RUNTIME_ERR,
                new String[] { name, "Can't find connection: "+connName });
    }

    private void finish(Statement stmt, Connection conn, DBConnector dbConn){
    	if(stmt != null){
			try {
				stmt.close();
			} catch(SQLException se){
				System.out.println(se.getMessage());
			}
		}

		//Return the connection.
		if (conn!= null) {
			ConnectionManager.releaseConnection(dbConn, conn);
        }
    }

     /**
     * @return the class of the return value (String)
     */
    @Override
    public Class getReturnType() {
        return String.class;
    }
}
