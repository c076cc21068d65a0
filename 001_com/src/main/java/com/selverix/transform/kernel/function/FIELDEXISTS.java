package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * FIELDEXISTS returns "true" if the table has a row whose field equals the given value, else "false".
 */
public class FIELDEXISTS extends AbstractFunction {
	
	public static final String DEFAULT_NAME = "FIELDEXISTS";
    private static final String DEFAULT_DESCRIPTION =
        "The FIELDEXISTS function returns true if the field exists in the table and false if not that number into given variable.";
    private static final String DESCRIPTION_KEY = "function.FIELDEXISTS.description";

    static final String FUNCTION_NOT_FOUND="800-0011";


	// query timeout
	private final static int TIME_OUT = 60;  // seconds
	
	public FIELDEXISTS() {
		//arg0 : The field name to be found
		//arg1 : The table name to be search
		//arg2 : The value to look for
		//arg3 : The connector name in the Main TF
		setName(DEFAULT_NAME);
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		
        argCount = 4;
	}	

	@Override
	public Object execute() throws Exception {
		String fieldName = (String) getFunctionContext().getArgument(0).getValueInstance();	
		String tableName = (String) getFunctionContext().getArgument(1).getValueInstance();
		String varName = (String) getFunctionContext().getArgument(2).getValueInstance();
		String connName = (String) getFunctionContext().getArgument(3).getValueInstance();
		String newValue = "";

        TransformRegistry env = getFunctionContext().getRunningEnv();

		// try to get the connector from the list of connectors declared in the TF
    	DBConnector dbConn = env.getDBConnector(connName);


		Connection conn = null;
		Statement stmt = null;

		if (dbConn != null) {
            try {
				String query = "select count(*) FROM " + ORASTOREDFUNC.checkedObjectName(tableName)
						+ " WHERE " + ORASTOREDFUNC.checkedObjectName(fieldName) + " = ?";

				conn = ConnectionManager.getConnection(dbConn);
				System.out.println("QUERY: "+query);
				PreparedStatement prepared = conn.prepareStatement(query);
				stmt = prepared;
				stmt.setQueryTimeout(TIME_OUT);
				// the value is bound, not quoted into the SQL text
				prepared.setString(1, varName);

				ResultSet rset = prepared.executeQuery();

				if (rset.next()) {
			    int val = rset.getInt(1);
					if (val > 0 ) {
						return new String("true");
					}else{
						return new String("false");
					}
				}

				return new String("false");
 
		    } catch (Exception ex) {
                throw new FunctionException( "ERROR", FunctionException.RUNTIME_ERR,
                        new String[] { name, ex.toString() });
            } finally {
            	finish(stmt,conn, dbConn);
            }
        }
		
		return new String("false");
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
