package com.selverix.transform.kernel.function;

import com.selverix.transform.debug.DbConnection;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.util.sql.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

public class ORASTOREDFUNC extends AbstractFunction {

    public ORASTOREDFUNC() {
        setName(DEFAULT_NAME);
        setDescription(descriptionKey, description);
        argCount = 2;
    }

    public Object execute() throws Exception {
        com.pelrivan.magicgate.kernel.function.Argument[] argList = getFunctionContext().getArguments();
        String connName = (String)argList[0].getValueInstance();
        String functionName = (String)argList[1].getValueInstance();
        String argStr,returnVal="";
        FunctionRegistry env = getFunctionContext().getRunningEnv();
        DbConnection dbConn = env.getConnection(connName);
        if (dbConn != null) {
           try {
           // builds "select <function> (?, ?, ...) from dual"; the arguments after the first two are bound as parameters
           StringBuffer query = new StringBuffer();
           String[] argValues = new String[argList.length];
           query.append("select "+checkFunctionName(functionName));
           if (argList.length >2) 
           		query.append(" (");
           for(int i=2;i<argList.length;i++) {
              argStr=(String)argList[i].getValueInstance();
              argValues[i] = argStr;
              query.append("?");
              if (i!=argList.length-1)
              	query.append(", ");
           }
           if (argList.length >2)
           		query.append(")");
           query.append(" from dual");
           Connection conn = ConnectionManager.acquire(dbConn);
           PreparedStatement statement = null;
           try {
           statement = conn.prepareStatement(query.toString());
           for(int i=2;i<argList.length;i++)
              statement.setString(i-1, argValues[i]);
           ResultSet resultSet = statement.executeQuery();
           if (resultSet.next()) returnVal = resultSet.getString(1);
           } finally {
           try {
           if (statement != null) statement.close();
           } finally {
		   if (conn != null) 
				ConnectionManager.release(dbConn, conn);
           }
           }
           } catch (Exception ex) {
              throw new FunctionException("ERROR", "function.run.runtimeErr", new String[] {name, ex.toString()});
           }
        }       
        return returnVal;
    }
    public Class getReturnType() {
        return stringClass== null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    private static String checkFunctionName(String functionName) throws SQLException {
        String trimmed = functionName == null ? null : functionName.trim();
        if (trimmed == null || !FUNCTION_NAME_PATTERN.matcher(trimmed).matches())
            throw new SQLException("Invalid function name: " + functionName);
        return trimmed;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
	public static final String DEFAULT_NAME = "ORASTOREDFUNC";
    // dot-separated (optionally @-linked) Oracle identifiers, each unquoted or double-quoted
    private static final Pattern FUNCTION_NAME_PATTERN = Pattern.compile(
             "(?:\\p{L}[\\p{L}\\p{N}_$#]*|\"[^\"\\u0000]+\")(?:[.@](?:\\p{L}[\\p{L}\\p{N}_$#]*|\"[^\"\\u0000]+\"))*");
    private static final String description =
             "The ORASTOREDFUNC will run a Function in the database and return the returned value to the user";
    private static final String descriptionKey = "function.ORASTOREDFUNC.description";
    static Class stringClass;
}
