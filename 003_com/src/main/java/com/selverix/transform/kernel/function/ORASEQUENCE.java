package com.selverix.transform.kernel.function;

import com.selverix.transform.debug.DbConnection;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.util.sql.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>
 * The "ORASEQUENCE" function. Returns an Oracle sequence number.
 * </p>
 */
public class ORASEQUENCE extends AbstractFunction 
{
    public static final String
    DEFAULT_NAME="ORASEQUENCE";
	
    private static final String descriptionText = 
	"The ORASEQUENCE function returns an Oracle "+
	"sequence number and sets that number into given variable.";

    private static final String descriptionKey = 
			"function.ORASEQUENCE.description";
    
    static final String FUNCTION_NOT_FOUND = "800-0011";
    
    /**
     * Constructor
     *
     */
    public ORASEQUENCE() 
    { 
		setName(DEFAULT_NAME);
		setDescription(descriptionKey, descriptionText);
		argCount=3;
    }

    /**
     * Fetches the next value of the given Oracle sequence over the named
     * connection and stores it into the given variable. If the connection
     * is not found, an empty string is returned.
     *
     * @return Object - the string result of the executed function
     *
     * @throws FunctionException
     */
    public Object execute() throws Exception
    {
		//get arguments
		String seqName = (String)getFunctionContext().
			getArgument(0).getValueInstance();
		String varName = (String)getFunctionContext().
			getArgument(1).getValueInstance();
		String connName = (String)getFunctionContext().
			getArgument(2).getValueInstance();
		
		String query,newValue = "";
		Connection conn = null;
		DbConnection dbConn = null;
		Statement stmt = null;
		ResultSet rset = null;
		FunctionRegistry env = getFunctionContext().getRunningEnv();
		// If the connection name is unknown to the running environment, the query and the variable
		// assignment are skipped and "" is returned.
		dbConn = env.getConnection(connName);
		if(dbConn != null)
		{//build SQL
			try
			{
				// the sequence name is put into the SQL text, so only plain identifiers are accepted
				if(!seqName.matches("[\\w$#.\"]+"))
				{
					throw new SQLException("invalid sequence name: " + seqName);
				}
				// dual is Oracle's one-row table, so the query yields a single next value. Every
				// call advances the sequence.
				query = "select "+seqName+".nextval from dual";
				conn = ConnectionManager.getConnection(dbConn);
				stmt = conn.createStatement();
				rset = stmt.executeQuery(query);
				if(rset.next())
		    		{
					// If no row comes back, newValue stays "" and that empty string is still
					// stored in the variable.
					newValue = rset.getString(1);
		    		}	
				stmt.close();
				stmt = null;
				if(conn!=null)
				{
				//close the connection
				    ConnectionManager.releaseConnection(dbConn, conn);
				    conn = null;
				}
			}
			catch(Exception e1)
			{
		// Any failure, including a rejected sequence name, is wrapped as a runtimeErr
		// FunctionException carrying the original exception text. The variable is then left unset.
		throw new FunctionException(
                            "ERROR",
                            "function.run.runtimeErr",
                          	new String[]{name, e1.toString()});
		    		
			}
			finally
			{
				if(rset != null)
				{
					try { rset.close(); } catch(Exception e2) {}
				}
				if(stmt != null)
				{
					try { stmt.close(); } catch(Exception e2) {}
				}
				if(conn != null)
				{
					try { ConnectionManager.releaseConnection(dbConn, conn); } catch(Exception e2) {}
				}
			}
			// Reached only after the query has completed without an exception.
			setVariable(varName, newValue);
		}
		return newValue;
    }
	

    /**
     * return the data-type of the return value	 
     */
    public Class getReturnType()
    {
		return (stringClass == null) 
	    	?
		    (stringClass = classForName("java.lang.String"))
	    	:
	    	stringClass;	
    }

    static Class stringClass;

    static Class classForName(String className)
    {
		try 
		{
	    	return Class.forName(className);
		} 
		catch (ClassNotFoundException e) 
		{
	    	throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
