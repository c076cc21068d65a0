package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This primitive Runs an Oracle Stored Function.
 * The first argument is the database connection alias name, the second the
 * function name; any further arguments are passed to the function as string values.
 * If successful, the primitive returns the return value of the stored function.
 * If the connection is not found, an empty string is returned.
 *
 */
public class ORASTOREDFUNC extends AbstractFunction {

  public static final String DEFAULT_NAME = "ORASTOREDFUNC";

  // Constants
  private static final String DEFAULT_DESCRIPTION =
    "The ORASTOREDFUNC will run a Function in the database "
      + "and return the returned value to the user";
  private static final String DESCRIPTION_KEY =
    "function.ORASTOREDFUNC.description";

  // Oracle object name: dotted plain or quoted identifiers, optionally with a database link
  private static final Pattern OBJECT_NAME = Pattern.compile(
    "(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\u0000]+\")"
      + "(?:\\.(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\u0000]+\"))*"
      + "(?:@[A-Za-z][A-Za-z0-9_$#]*(?:\\.[A-Za-z][A-Za-z0-9_$#]*)*)?");

  static String checkedObjectName(String objectName) {
    if (objectName == null || !OBJECT_NAME.matcher(objectName.trim()).matches()) {
      throw new IllegalArgumentException("Invalid object name: " + objectName);
    }
    return objectName;
  }

  /**
   * Constructor
   *
   */
  public ORASTOREDFUNC() {

    // this function's name
    setName(DEFAULT_NAME);
    setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

    // Number of arguments this function takes
    argCount = 2;
  }

  /**
   * Runs the stored function with the given arguments
   *
   * @return the value returned by the stored function
   */
  public Object execute() throws Exception {

    com.pelrivan.magicgate.kernel.function.Argument[] argList = getFunctionContext().getArguments();
    String connName = (String) argList[0].getValueInstance();
    String functionName = (String) argList[1].getValueInstance();
    String returnVal = "";

    TransformRegistry env = getFunctionContext().getRunningEnv();
    DBConnector dbConn = env.getDBConnector(connName);
    Connection conn = null;
    Statement statement = null;
    ResultSet resultSet = null;

    if (dbConn != null) {

      try {

        StringBuffer query = new StringBuffer();
        List<String> argValues = new ArrayList<String>();
        query.append("select " + checkedObjectName(functionName));
        if (argList.length > 2) {
          query.append(" (");
        }
        for (int argIndex = 2; argIndex < argList.length; argIndex++) {
          String argStr = (String) argList[argIndex].getValueInstance();
          // bound as a parameter rather than quoted into the SQL text
          query.append("?");
          argValues.add(argStr);
          if (argIndex != argList.length - 1) {
            query.append(", ");
          }
        }
        if (argList.length > 2) {
          query.append(")");
        }
        query.append(" from dual");

        conn = ConnectionManager.getConnection(dbConn);
        PreparedStatement preparedStatement = conn.prepareStatement(query.toString());
        statement = preparedStatement;
        for (int valueIndex = 0; valueIndex < argValues.size(); valueIndex++) {
          preparedStatement.setString(valueIndex + 1, argValues.get(valueIndex));
        }
        resultSet = preparedStatement.executeQuery();
        if (resultSet.next()) {
          returnVal = resultSet.getString(1);
        }
      } catch (Exception e) {
        throw new FunctionException("ERROR", "function.run.runtimeErr",
          new String[] { name, e.toString()});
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
        if (conn != null && dbConn != null) {
          ConnectionManager.releaseConnection(dbConn, conn);
        }
      }
    }
    return returnVal;
  } // end to execute



    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}
