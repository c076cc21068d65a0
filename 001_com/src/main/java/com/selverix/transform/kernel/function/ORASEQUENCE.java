package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.database.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

/**
 * ORASEQUENCE returns an Oracle sequence number. The arguments are a String
 * containing an Oracle sequence name, for example 'SEQ_1', the name of the variable
 * to set the new number into, and the database connection alias name. If successful,
 * the primitive returns the next sequence number for the sequence and sets it into
 * the given variable. If the connection is not found, an empty string is returned.
 *
 */
public class ORASEQUENCE extends AbstractFunction {

    public static final String DEFAULT_NAME = "ORASEQUENCE";

    // Constants
    // Error Code
    static final String FUNCTION_NOT_FOUND = "800-0011";

    private static final String DEFAULT_DESCRIPTION =
            "The ORASEQUENCE function returns an Oracle sequence " +
            "number and sets that number into given variable.";
    private static final String DESCRIPTION_KEY = "function.ORASEQUENCE.description";

    // Oracle object name: dotted plain or quoted identifiers, optionally with a database link
    private static final Pattern OBJECT_NAME = Pattern.compile(
            "(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\u0000]+\")"
            + "(?:\\.(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\u0000]+\"))*"
            + "(?:@[A-Za-z][A-Za-z0-9_$#]*(?:\\.[A-Za-z][A-Za-z0-9_$#]*)*)?");

    private static String checkedObjectName(String objectName) {
        if (objectName == null || !OBJECT_NAME.matcher(objectName.trim()).matches()) {
            throw new IllegalArgumentException("Invalid object name: " + objectName);
        }
        return objectName;
    }


    /**
     * Constructor
     *
     */
    public ORASEQUENCE() {

        // this function's name
        setName(DEFAULT_NAME);
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        // arg count
        argCount = 3;
    }

    /**
     * get the next sequence number, given a sequence name
     *
     * @return the next sequence number
     */
    public Object execute()
            throws Exception {

        String seqName =
                (String) getFunctionContext().getArgument(0).getValueInstance();
        String varName =
                (String) getFunctionContext().getArgument(1).getValueInstance();
        String connName =
                (String) getFunctionContext().getArgument(2).getValueInstance();
        String newValue = "";

        TransformRegistry env = getFunctionContext().getRunningEnv();
        DBConnector dbConn = env.getDBConnector(connName);
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;

        if (dbConn != null) {

            try {

                // build sql
                String query = "select " + checkedObjectName(seqName) + ".nextval from dual";
                conn = ConnectionManager.getConnection(dbConn);
                stmt = conn.createStatement();
                rset = stmt.executeQuery(query);
                if (rset.next()) {
                    newValue = rset.getString(1);
                }
            }
            catch (Exception e) {
                throw new FunctionException("ERROR", "function.run.runtimeErr",
                        new String[]{name, e.toString()});
            }
            finally {
                if (rset != null) {
                    try {
                        rset.close();
                    }
                    catch (SQLException se) {
                        System.out.println(se.getMessage());
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    }
                    catch (SQLException se) {
                        System.out.println(se.getMessage());
                    }
                }
                if (conn != null && dbConn != null) {
                    ConnectionManager.releaseConnection(dbConn, conn);
                }
            }

            setVariable(varName, newValue);
        }
        return newValue;
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}
