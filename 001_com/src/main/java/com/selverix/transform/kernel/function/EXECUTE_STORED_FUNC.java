package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * This Function runs a database function and returns the first value returned.
 */
public class EXECUTE_STORED_FUNC extends AbstractFunction {

	public static final String DEFAULT_NAME = "EXECUTE_STORED_FUNC";
    private static final String DEFAULT_DESCRIPTION =
        "The EXECUTE_STORED_FUNC will run a Function in the database and return the returned value to the user";
    private static final String DESCRIPTION_KEY = "function.EXECUTE_STORED_FUNC.description";

	// query timeout
	private final static int TIME_OUT = 60;  // seconds

	public EXECUTE_STORED_FUNC() {

		//arg0 : The connector name in the Main TF
		//arg1 : The function name to be run
		//arg2 : true means reuse a cached result.
		//arg3 and later : the arguments passed to the function

		setName(DEFAULT_NAME);
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        argCount = 3;
	}

	@Override
	public Object execute() throws Exception {

        com.pelrivan.magicgate.kernel.function.Argument[] argList =  this.getFunctionContext().getArguments();

    	String connName = (String) argList[0].getValueInstance();
    	String functionName = (String) argList[1].getValueInstance();
    	String reusable = (String) getFunctionContext().getArgument(2).getValueInstance();
    	String returnVal = "";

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
		Statement statement = null;

		if (dbConn != null) {
            try {


                StringBuffer query = new StringBuffer();
                query.append("SELECT " + ORASTOREDFUNC.checkedObjectName(functionName));
                query.append(" (");
                for(int i = 3; i<argList.length; i++){

                    query.append("?");
                    if(i != argList.length - 1) query.append(", ");
                }
                query.append(")");

				conn = ConnectionManager.getConnection(dbConn);
				PreparedStatement prepared = conn.prepareStatement(query.toString());
				statement = prepared;
				statement.setQueryTimeout(TIME_OUT);
				// bind the arguments instead of quoting them into the SQL text
				for(int i = 3; i<argList.length; i++){

                    String argStr = (String) argList[i].getValueInstance();

                    if (argStr != null){
                        prepared.setString(i - 2, argStr);
                    } else {
                        prepared.setNull(i - 2, Types.VARCHAR);
                    }
				}
				ResultSet resultSet = prepared.executeQuery();

                if(resultSet.next()){
                    returnVal = resultSet.getString(1);
                    if (returnVal == null || returnVal.equalsIgnoreCase("NULL")) {
						returnVal = null;
					}

                }

				statement.close();


		    } catch (Exception ex) {
		        ex.printStackTrace();
                throw new FunctionException( "ERROR", FunctionException.RUNTIME_ERR,
                        new String[] { name, ex.toString() });
            } finally {
            	finish(statement,conn, dbConn);
            }

            if (flagCacheResult) {
				// cache result
				env.putCachedResult(this, returnVal);
			}

            return returnVal;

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
