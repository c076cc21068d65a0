package com.selverix.transform.util.sql;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Template;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.dom.WrappedDOMException;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.CommonUtil;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Some SQL-related utility methods.
 */
public class SqlUtils {

    /**
     * This attribute defines the prefix of placeholder of column name.
     */
    public static String PLACEHOLDER_OPEN = "${";
    /**
     * This attribute defines the postfix of placeholder of column name.
     */
    public static String PLACEHOLDER_CLOSE = "}";

    /**
     * This attribute defines the placeholder of value.
     */
    public static String PLACEHOLDER_MARK = "?";

    /**
     * The open parentheses.
     */
    public static final char OPEN_PAREN = '(';
    /** The close parentheses. */
    public static final char CLOSE_PAREN = ')';
    /** The space. */
    public static final char SPACE = ' ';
    /** The dot. */
    public static final char DOT = '.';
    /** The comma. */
    public static final char COMMA = ',';
    /** The "JOIN" keyword. */
    public static final String JOIN = "JOIN";
    /** The "SELECT" keyword. */
    public static final String SELECT = "SELECT";
    /** The "ON" keyword. */
    public static final String ON = "ON";
    /** The "FROM" keyword. */
    public static final String FROM = "FROM";
    /** The "ORDER BY" clause */
    public static final String ORDER_BY = "ORDER BY";

    /**
     * These are the names sqlTypeCode accepts besides null or empty. Keep both in step.
     */
    public static final String[] SQL_TYPE_NAMES = new String[] {
        "BIGINT",
        "BIT",
        "CHAR",
        "DATE",
        "DECIMAL",
        "DOUBLE",
        "FLOAT",
        "INTEGER",
        "LONGVARCHAR",
        "NUMERIC",
        "REAL",
        "SMALLINT",
        "TIME",
        "TIMESTAMP",
        "TINYINT",
        "VARCHAR"
    };

    public static final String VARCHAR_TYPE = "VARCHAR";

    /**
     * Builds SQL statement for "insert".
     *
     * @param tableName table name to insert into.
     * @param columnNames column names.
     * @return a sql query ready for parameter values
     */
    public static String buildInsertSql(String tableName, String[] columnNames) {
        StringBuffer sb = new StringBuffer(256);
        StringBuffer buf = new StringBuffer(128);
        sb.append("INSERT INTO ").append(tableName).append(" (");

        // Example: table T and columns [A,B] give "INSERT INTO T (A,B) VALUES (${A},${B})". Values
        // and columns stay in the same order.
        for(int i = 0; i < columnNames.length; i++) {
            sb.append(columnNames[i]);
            buf.append(PLACEHOLDER_OPEN).append(columnNames[i]).append(PLACEHOLDER_CLOSE);

            if(i < columnNames.length - 1) {
                sb.append(",");
                buf.append(",");
            }
        }

        sb.append(") VALUES (");
        sb.append(buf.toString());
        sb.append(")");

        return sb.toString();
    }

    /**
     * Builds SQL statement for "update".
     *
     * @param tableName table name to update.
     * @param columnNames column names.
     * @param whereColumns column names for where clause.
     * @return the statement
     */
    public static String buildUpdateSql(String tableName,
                                        String[] columnNames,
                                        String[] whereColumns) {
        StringBuffer sb = new StringBuffer(256);
        boolean appendComma = false;

        sb.append("UPDATE ").append(tableName).append(" SET ");

        //for SET clause
        for(int i = 0; i < columnNames.length; i++) {
            // Matching is exact and case-sensitive. A column listed in whereColumns under other
            // letter case is still SET as well.
            if(containsColumn(columnNames[i], whereColumns)) {
                //columns of the WHERE clause are not part of the SET clause
                continue;
            }

            if(appendComma) {
                sb.append(" , ");
            }
            // Example: table T, columns [A,B,C] and where [A] give "UPDATE T SET B = ${B} , C =
            // ${C} WHERE A = ${A}".
            sb.append(columnNames[i]).append(" = ")
              .append(PLACEHOLDER_OPEN).append(columnNames[i]).append(PLACEHOLDER_CLOSE);
            appendComma = true;
        }

        //for WHERE clause
        for(int i = 0; i < whereColumns.length; i++) {
            // With no whereColumns no WHERE clause is written, and the statement updates every
            // row. If every column is a where column, the SET list is empty.
            if(i == 0) {
                sb.append(" WHERE ");
            }
            if(i > 0) {
                sb.append(" AND ");
            }
            sb.append(whereColumns[i]).append(" = ")
              .append(PLACEHOLDER_OPEN).append(whereColumns[i]).append(PLACEHOLDER_CLOSE);
        }

        return sb.toString();
    }

    /**
     * Replaces column names with "?".
     *
     * @param query the query to scan.
     * @return the query with "?"
     */
    public static String replaceColumnsWithPlaceholders(String query) {
        StringBuffer sb = new StringBuffer(1024);
        QueryTokenizer scanner = new QueryTokenizer(query);
        // status holds the type of the previous token; 6 means no pending token
        int status = 6;
        String column = "?";
        QueryToken token;
        boolean startColumn = false;

        while(scanner.hasNext()) {
            token = (QueryToken) scanner.next();

            switch(token.getType()) {
              // A type 0 token makes the next token of type 0 to 3 literal: that token is copied
              // out (unless inside a column) and status drops back to 6. A type 0 token not
              // preceded by another type 0 is never copied.
              case 0 :
                if(status == 0) {
                    if(!startColumn) {
                        sb.append(token.getText());
                    }
                    status = 6;
                } else {
                    status = 0;
                }

                break;

              case 1 :
                if(status == 0) {
                    if(!startColumn) {
                        sb.append(token.getText());
                    }
                    status = 6;
                }else {
                    status = 1;
                }

                break;

              // Only a type 2 token directly after a type 1 token opens a column. Tokens up to the
              // next type 3 are dropped, and that type 3 token writes a single "?" in their place.
              case 2 :
                if(status == 0) {
                    if(!startColumn) {
                        sb.append(token.getText());
                    }
                    status = 6;
                } else {
                    if(status == 1) {
                        //it is a column name
                        startColumn = true;
                    }
                    status = 2;
                }

                break;

              case 3 :
                if(status == 0) {
                    if(!startColumn) {
                        sb.append(token.getText());
                    }
                    status = 6;
                } else {
                    startColumn = false;

                    //we really get a column name here.
                    sb.append(column);

                    status = 3;
                }

                break;

              // Type 4 tokens are copied through unless they are inside a column.
              case 4 :
                if(!startColumn) {
                    sb.append(token.getText());
                }
                status = 4;

                break;

              default :
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Extracts column names from query.
     *
     * @param query the query to scan.
     * @return  the array of column names.
     */
    public static String[] extractColumnNames(String query) {
        List list = new ArrayList();
        QueryTokenizer scanner = new QueryTokenizer(query);
        // status holds the type of the previous token; 6 means no pending token
        int status = 6;
        String column = "";
        QueryToken token;
        boolean startColumn = false;

        while(scanner.hasNext()) {
            token = (QueryToken) scanner.next();

            switch(token.getType()) {
              // This is the same state machine as replaceColumnsWithPlaceholders. Here the dropped
              // column tokens are collected instead, so the results of the two methods line up one
              // to one in query order.
              case 0 :
                if(status == 0) {
                    if(startColumn) {
                        column = column + token.getText();
                    }
                    status = 6;
                } else {
                    status = 0;
                }

                break;

              case 1 :
                if(status == 0) {
                    if(startColumn) {
                        column = column + token.getText();
                    }
                    status = 6;
                }else {
                    status = 1;
                }

                break;

              case 2 :
                if(status == 0) {
                    if(startColumn) {
                        column = column + token.getText();
                    }
                    status = 6;
                } else {
                    if(status == 1) {
                        //it is a column name
                        startColumn = true;
                    }
                    status = 2;
                }

                break;

              // A column is added only when its closing type 3 token arrives. An unclosed column
              // at the end of the query is lost, and duplicates are kept.
              case 3 :
                if(status == 0) {
                    if(startColumn) {
                        column = column + token.getText();
                    }
                    status = 6;
                } else {
                    startColumn = false;

                    //we really get a full column name here.
                    list.add(column);
                    column = "";

                    status = 3;
                }

                break;

              case 4 :
                if(startColumn) {
                    column = column + token.getText();
                }
                status = 4;

                break;

              default :
                break;
            }
        }

        String[] columns = new String[list.size()];
        list.toArray(columns);

        return columns;
    }

    /**
     * Builds a "select *" query for the table.
     *
     * @param tableName the table name to select
     * @return the SQL query
     */
    public static String buildSelectAll(String tableName) {
        StringBuffer query = new StringBuffer(64);

        query.append(SqlUtils.SELECT).append(" * ")
             .append(SqlUtils.FROM).append(" ").append(tableName);

        // trim only matters when tableName is empty or padded. Example: "T" gives "SELECT * FROM
        // T".
        return query.toString().trim();
    }

    /**
     * sets the params and executes the query
     *
     * @param ps sql statement.
     * @param paramValues params.
     * @param paramSqlTypes the sql types of params.
     * @return number of affected rows
     * @throws SQLException if failed to set params
     */
    public static int setParamsAndExecute(PreparedStatement ps,
                                           Object[] paramValues,
                                           int[] paramSqlTypes) throws SQLException {
        for (int i = 0; i < paramValues.length; i++) {
            //add the parameters to the statement
            if (paramValues[i] != null) {
                // JDBC parameter indexes start at 1. paramSqlTypes must be at least as long as
                // paramValues, and each null value is bound with its declared type.
                ps.setObject(i + 1, paramValues[i], paramSqlTypes[i]);
            } else {
                ps.setNull(i + 1, paramSqlTypes[i]);
            }
        }

        //statement exec
        return ps.executeUpdate();
    }

    public static int sqlTypeCode(String type) throws Exception {
        // A null or empty name defaults to VARCHAR. Names match case-insensitively, and any other
        // name throws.
        if(type == null || type.length() == 0) {
            return Types.VARCHAR;
        } else if("BIGINT".equalsIgnoreCase(type)) {
            return Types.BIGINT;
        } else if("BIT".equalsIgnoreCase(type)) {
            return Types.BIT;
        } else if("CHAR".equalsIgnoreCase(type)) {
            return Types.CHAR;
        } else if("DATE".equalsIgnoreCase(type)) {
            return Types.DATE;
        } else if("DECIMAL".equalsIgnoreCase(type)) {
            return Types.DECIMAL;
        } else if("DOUBLE".equalsIgnoreCase(type)) {
            return Types.DOUBLE;
        } else if("FLOAT".equalsIgnoreCase(type)) {
            return Types.FLOAT;
        } else if("INTEGER".equalsIgnoreCase(type)) {
            return Types.INTEGER;
        } else if("LONGVARCHAR".equalsIgnoreCase(type)) {
            return Types.LONGVARCHAR;
        } else if("NUMERIC".equalsIgnoreCase(type)) {
            return Types.NUMERIC;
        } else if("REAL".equalsIgnoreCase(type)) {
            return Types.REAL;
        } else if("SMALLINT".equalsIgnoreCase(type)) {
            return Types.SMALLINT;
        } else if("TIME".equalsIgnoreCase(type)) {
            return Types.TIME;
        } else if("TIMESTAMP".equalsIgnoreCase(type)) {
            return Types.TIMESTAMP;
        } else if("TINYINT".equalsIgnoreCase(type)) {
            return Types.TINYINT;
        } else if("VARCHAR".equalsIgnoreCase(type)) {
            return Types.VARCHAR;
        } else {
            throw new Exception("Not supported data type.");
        }
    }

    /**
     * Check if the query contains the placeholder "?".
     *
     * @param query the query to check.
     * @return the check result.
     */
    public static boolean containsPlaceholder(String query) {
        // This looks for a literal "?" anywhere in the text, not for the ${name} form.
        return (query.indexOf("?") != -1);
    }

    /**
     * Convert value of fields of table.
     *
     * @param table the table of the fields.
     * @param dataFields   the data fields.
     * @param fieldSqlTypes the types of fields
     * @return the converted values.
     * @throws LicenseException if fail to get value.
     * @throws NumberFormatException if fail to convert.
     */
    public static Object[] convertFieldValues(TableElement table,
                                              ValueField[] dataFields,
                                              int[] fieldSqlTypes)
            throws LicenseException, NumberFormatException {
        Object[] retVal = new Object[dataFields.length];
        String value;

        for(int i = 0; i < dataFields.length; i++) {
            value = null;

            // A failed function leaves the value null, so the field is sent as SQL NULL. Its
            // FunctionException is passed to the error handler when one exists. Any other failure
            // is rethrown.
            try {
                value = dataFields[i].getValue();
            } catch(LicenseException te) {
                FunctionRegistry env = dataFields[i].getEnvironment();
                ErrorHandler2 errHandler = env.getErrorHandler();
                Throwable zthrow = te.getUnderlying();

                if(zthrow != null && (zthrow instanceof FunctionException)) {
                    FunctionException fe = (FunctionException) zthrow;
                    // The column path is derived from index i, so dataFields must be in the
                    // table's column order.
                    fe.addErrMsg(CommonUtil.getColumnPath(table, i));

                    if(errHandler != null) {
                        try {
                            errHandler.handle(fe.toCascadeException());
                        } catch (TransformException e) {
                            // Only a handler that itself throws stops the conversion. Its
                            // TransformException is replaced by this wrapper around the original
                            // LicenseException.
                            throw new WrappedDOMException((short) 12, te);
                        }
                    }
                } else {
                    throw te;
                }
            }

            // An empty string stays a string only for VARCHAR and LONGVARCHAR. For every other
            // type it becomes null, so it binds as SQL NULL.
            if(value == null) {
                retVal[i] = null;
            } else if(value.length() == 0) {
                //empty string to blank
                switch(fieldSqlTypes[i]) {
                  case Types.VARCHAR :
                  case Types.LONGVARCHAR :
                    retVal[i] = new String(value);

                    break;

                  default :
                    //process as null
                    retVal[i] = null;
                }
            } else {
                switch(fieldSqlTypes[i]) {
                  case Types.BIGINT :
                    retVal[i] = new Long(value);

                    break;

                  case Types.BIT :
                    retVal[i] = value;

                    break;

                  case Types.CHAR :
                    // CHAR takes exactly one character: "a" passes, "ab" throws.
                    if(value.length() != 1) {
                        throw new NumberFormatException("Not a valid character: " + value);
                    }

                    retVal[i] = value;

                    break;

                  case Types.DATE :
                    // Date, Time and Timestamp valueOf throw IllegalArgumentException on bad
                    // input, which is not a NumberFormatException. They expect "2001-02-03",
                    // "12:30:00" and "2001-02-03 12:30:00" style text.
                    retVal[i] = Date.valueOf(value);

                    break;

                  case Types.DECIMAL :
                    retVal[i] = new BigDecimal(value);

                    break;

                  case Types.DOUBLE :
                    retVal[i] = new Double(value);

                    break;

                  case Types.FLOAT :
                    retVal[i] = new Float(value);

                    break;

                  case Types.INTEGER :
                    retVal[i] = new Integer(value);

                    break;

                  case Types.LONGVARCHAR :
                    retVal[i] = value;

                    break;

                  // NUMERIC and REAL are converted to Double, TINYINT to Integer, and BIT is left
                  // as text. setObject is left to coerce them to the target type.
                  case Types.NUMERIC :
                    retVal[i] = new Double(value);

                    break;

                  case Types.REAL :
                    retVal[i] = new Double(value);

                    break;

                  case Types.SMALLINT :
                    retVal[i] = new Short(value);

                    break;

                  case Types.TIME :
                    retVal[i] = Time.valueOf(value);

                    break;

                  case Types.TIMESTAMP :
                    retVal[i] = Timestamp.valueOf(value);

                    break;

                  case Types.TINYINT :
                    retVal[i] = new Integer(value);

                    break;

                  case Types.VARCHAR :
                    retVal[i] = value;

                    break;

                  default:
                    retVal[i] = value;

                    break;
                }
            }
        }

        return retVal;
    }

    private static boolean containsColumn(String checkedColumn, String[] whereColumns) {
        for(int i = 0; i < whereColumns.length; i++) {
            if(whereColumns[i].equals(checkedColumn)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the select query by recursively the xml elements.
     *
     * @param root the root element
     * @return the SELECT query.
     */
    public static String buildSelectQuery(Element root) {
        StringBuffer  selectClause = new StringBuffer(SELECT);
        StringBuffer  fromClause   = new StringBuffer(FROM);
        StringBuffer  orderByClause = null;

        selectClause.append(SPACE);
        fromClause.append(SPACE);
        // The join clause and the column list are built in separate passes over the same tree.
        // Both use the alias when present, so they stay consistent.
        fromClause.append(buildJoinClause(root).toString());
        selectClause.append(buildSelectColumns(root).toString());

        int     length = selectClause.length();

        // Removes the comma that ends the last column. With no columns the clause ends in a space
        // and is left as is.
        if(selectClause.charAt(length - 1) == COMMA) {
            selectClause.deleteCharAt(length - 1);
        }

        selectClause.append(SPACE).append(fromClause.toString());
        orderByClause = buildOrderByClause(root);

        // ORDER BY is added only when some column has a primaryKey attribute, and its trailing
        // comma is trimmed the same way.
        if(orderByClause.length() > 0)
        {
            selectClause.append(SPACE).append(ORDER_BY).append(SPACE).append(orderByClause.toString());
            int     finalLength = selectClause.length();

            if(selectClause.charAt(finalLength - 1) == COMMA) 
            {
                selectClause.deleteCharAt(finalLength - 1);
            }
        }

        return selectClause.toString();
    }

    /**
     * builds the order by clause
     *
     * @param table table to process.
     * @return the order by clause to appended on root.
     */
    public static StringBuffer buildOrderByClause(Element table)
    {
        String              tableName = table.getName();
        String              alias = table.getAttributeValue("alias", Template.getActiveNamespace());

        if(alias != null) 
        {
            tableName = alias;
        }

        StringBuffer        childTableOrderByClause = new StringBuffer();
        List                children = table.getChildren();
        int                 size = children.size();

        for(int i = 0; i < size; i++) 
        {
            Element child = (Element) children.get(i);

            // Only leaf columns carrying a primaryKey attribute are ordered; the attribute's value
            // is not read. Each entry is " alias.name,", for example " a.id,".
            if(child.getChildren().size() == 0) {
            	
            	String  primaryKey = child.getAttributeValue("primaryKey", Template.getActiveNamespace()); 
            	
            	if(primaryKey != null) {
            		childTableOrderByClause.append(SPACE).append(tableName).append(DOT).append(child.getName()).append(COMMA);
              	}
            	 

            } else {
                childTableOrderByClause.append(buildOrderByClause(child).toString());
            }
        }

        return childTableOrderByClause;
    }

    /**
     * Builds the FROM clause by process the inner table elements.
     * @param table table to process.
     * @return the from query clause
     */
    public static StringBuffer buildJoinClause(Element table) {
        String                tableName = table.getName();
        String                alias = table.getAttributeValue("alias", Template.getActiveNamespace());
        StringBuffer          childTableSelectClause = new StringBuffer(tableName);

        childTableSelectClause.append(SPACE);

        if(alias != null) {
            childTableSelectClause.append(alias).append(SPACE);
        }

        List                children = table.getChildren();
        int                 size = children.size();

        for(int i = 0; i < size; i++) {
            Element           child = (Element) children.get(i);

            // Only children that have children of their own are joined tables. Leaf children are
            // columns, handled by buildSelectColumns.
            if(child.getChildren().size() != 0) {
                String        joinType = child.getAttributeValue("join", Template.getActiveNamespace());
                String        onClause = child.getAttributeValue("on", Template.getActiveNamespace());

                // Each nested table wraps everything built so far in parentheses. Example: root T
                // with alias a and child table C with alias c, join="LEFT" and on="a.id = c.tid",
                // gives "(T a LEFT JOIN C c ON a.id = c.tid)".
                childTableSelectClause.insert(0, OPEN_PAREN);
                childTableSelectClause.append(joinType).append(SPACE).append(JOIN).append(SPACE);

                // The recursive result ends with a space, which separates it from the ON keyword.
                childTableSelectClause.append(buildJoinClause(child).toString());

                childTableSelectClause.append(ON).append(SPACE).append(onClause);
                childTableSelectClause.append(CLOSE_PAREN);
            }
        }

        return childTableSelectClause;
    }

    /**
     * Build the select column and append to the root.
     *
     * @param table the table Element.
     * @return the select column query.
     */
    public static StringBuffer buildSelectColumns(Element table) {
        StringBuffer childTableFromClause = new StringBuffer();
        String                tableName = table.getName();
        String                alias = table.getAttributeValue("alias", Template.getActiveNamespace());

        if(alias != null) {
            tableName = alias;
        }

        List                children = table.getChildren();
        int                 size = children.size();

        for(int i = 0; i < size; i++) {
            Element           child = (Element) children.get(i);

            if(child.getChildren().size() == 0) {
                // A "column" attribute is used verbatim, with no table prefix. Without it the
                // column is written as alias-or-table-name dot element name.
                String        childName = child.getAttributeValue("column", Template.getActiveNamespace());

                if((childName == null) || (childName.length() == 0)) {
                    childName = child.getName();
                    childTableFromClause.append(tableName).append(DOT).
                                         append(childName).append(COMMA);
                } else {
                    childTableFromClause.append(childName).append(COMMA);
                }
            } else {
                // Nested tables add their columns in document order, depth first, each entry
                // ending with a comma.
                childTableFromClause.append(buildSelectColumns(child).toString());
            }
        }

        return childTableFromClause;
    }

    /**
     * Prints the select query built from the XML file named by the first argument.
     *
     * @param args the arguments; the first one is the XML file path.
     */
    public static void printSelectQuery(String[] args) {
        SAXBuilder sBuilder = new SAXBuilder();
        // external entities are not resolved
        sBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        try {
            // A missing argument or a parse failure is caught below and printed, not rethrown.
            Document doc = sBuilder.build(new File(args[0]));
            Element root = doc.getRootElement();

            System.out.println(" the query is:");

            System.out.println(buildSelectQuery(root));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
