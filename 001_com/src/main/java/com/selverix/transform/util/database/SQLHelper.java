/*
 * Static helpers for the SQL used by the database code. buildInsertQuery and buildUpdateQuery
 * write statements with ${column} placeholders; filterQuery swaps each placeholder for a JDBC
 * question mark and getColumnsFromQuery lists the names, both emitting one entry per unescaped
 * closing brace in the same order, so the i-th name belongs to the i-th question mark. getType
 * maps type names to java.sql.Types codes, getValues converts field strings to objects of those
 * types, and executeUpdate binds such objects to a PreparedStatement. The remaining methods walk a
 * template element tree recursively to assemble one SELECT with joins, conditions and primary-key
 * ordering.
 */
package com.selverix.transform.util.database;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.template.Template;
import com.selverix.transform.tree.MagicDOMException;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.SimpleTable;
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
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SQLHelper {
    /**
     * These two delimit the ${name} placeholders that the build methods write and that filterQuery
     * and getColumnsFromQuery later consume.
     */
    public static final String VARIABLE_OPEN = "${";
    public static final String VARIABLE_CLOSE = "}";
    public static final String QUESTION_MARK = "?";
    public static final char LEFT_BRACKET = '(';
    public static final char RIGHT_BRACKET = ')';
    public static final char SPACE = ' ';
    public static final char PERIOD = '.';
    public static final char COMMA = ',';
    public static final String JOIN = "JOIN";
    public static final String SELECT = "SELECT";
    public static final String ON = "ON";
    public static final String FROM = "FROM";
    public static final String ORDER_BY = "ORDER BY";
    public static final String WHERE = "WHERE";
    public static final String AND = "AND";
    public static final String SINGLE_QUOTE = "'";
    public static final String DOUBLE_QUOTE = "\"";

    /**
     * The names getType recognises, in alphabetical order.
     */
    public final static String[] TYPES =
            {
            "BIGINT", "BIT", "CHAR", "DATE", "DECIMAL",
            "DOUBLE", "FLOAT", "INTEGER", "LONGVARCHAR", "NUMERIC",
            "REAL", "SMALLINT", "TIME", "TIMESTAMP", "TINYINT",
            "VARCHAR"
            };

    /**
     * Matches the Types.VARCHAR that getType returns for a null or empty name.
     */
    public final static String DEDAULT_TYPE = "VARCHAR";

     /**
      * build query based on information.
      *
      * @param tableName table
      * @param columnNames columns of the table
      * @return query to insert data into the table
      */
     public static String buildInsertQuery(String tableName,
                                           String[] columnNames) {
         StringBuffer sb = new StringBuffer(256);
         // sb collects the column list while buf collects the matching placeholders, which are
         // appended after VALUES.
         StringBuffer buf = new StringBuffer(128);

         sb.append("INSERT INTO ").append(tableName).append(" (");

         // Example: table T with columns {a, b} gives "INSERT INTO T (a,b) VALUES (${a},${b})"; an
         // empty column array gives "INSERT INTO T () VALUES ()".
         for (int i = 0; i < columnNames.length; i++) {
             sb.append(columnNames[i]);
             buf.append(VARIABLE_OPEN).append(columnNames[i]).append(VARIABLE_CLOSE);
             // The comma goes only between entries, so neither list ends with one.
             if (i < (columnNames.length -1)) {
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
      * get the query of updating the table.
      *
      * @param tableName table
      * @param columnNames updated column
      * @param whereColumns the column name of the where condition.
      * @return update query.
      */
     public static String buildUpdateQuery(String tableName,
                                           String[] columnNames,
                                           String[] whereColumns) {
         StringBuffer sb = new StringBuffer(256);
         // Stays false until the first SET item is written, so " , " appears only between items
         // even when some columns are skipped.
         boolean appendComma = false;

         sb.append("UPDATE ").append(tableName).append(" SET ");

         for (int i = 0; i < columnNames.length; i++) {
            // Columns that appear in the WHERE clause are left out of SET; for example columns
            // {id, name} with where {id} on table T give "UPDATE T SET name = ${name} WHERE id =
            // ${id}".
            if (!inWhereColumns(columnNames[i], whereColumns)) {
              if (appendComma) sb.append(" , ");
              sb.append(columnNames[i]).append(" = ")
                    .append(VARIABLE_OPEN).append(columnNames[i]).append(VARIABLE_CLOSE);

              appendComma = true;
            }
         }
         // An empty whereColumns array writes no WHERE clause at all, so the statement applies to
         // every row of the table.
         for (int i = 0; i < whereColumns.length; i++) {
          if (i == 0) {
            sb.append(" WHERE ");
          }
          if (i > 0) {
            sb.append(" AND ");
          }

          sb.append(whereColumns[i]).append(" = ")
                  .append(VARIABLE_OPEN).append(whereColumns[i])
                          .append(VARIABLE_CLOSE);
          }

         return sb.toString();
     }

  /**
   * filter query by replacing each ${column} placeholder with a question
   * mark. A backslash escapes the following special character.
   *
   * @param query - the query going to be filtered.
   * @return the filtered query
   */
  public static String filterQuery(String query) {
    StringBuffer sb = new StringBuffer(1024);
    QueryScanner scanner = new QueryScanner(query);
    // status holds the type of the previous token; BACK_SLASH there means the current special
    // character is escaped and is copied as text.
    int status = QueryToken.UNKNOWN;
    String column = QUESTION_MARK;
    // True from an unescaped "${" until the next unescaped "}"; words read meanwhile form the
    // column name and are left out of the output.
    boolean startColumn = false;
    QueryToken token = null;
    while (scanner.hasNext()) {
      token = (QueryToken) scanner.next();

      switch (token.getType()) {
        case QueryToken.BACK_SLASH:
          if(status == QueryToken.BACK_SLASH) {
            // escaped backslash
            if(!startColumn) {
            sb.append(token.getValue());
            }
            status = QueryToken.UNKNOWN;
          } else {
            // The backslash itself is never written; it only marks the next token as escaped, and
            // before plain text it simply disappears.
            status = QueryToken.BACK_SLASH;
          }
          break;
        case QueryToken.DOLLAR:
          if(status == QueryToken.BACK_SLASH) {
            if(!startColumn) {
              sb.append(token.getValue());
            }
            status = QueryToken.UNKNOWN;
          } else {
            // An unescaped dollar writes nothing; it only arms status so that a following "{"
            // opens a placeholder.
            status = QueryToken.DOLLAR;
          }
          break;
        case QueryToken.LEFT_BRACKET:
          if(status == QueryToken.BACK_SLASH) {
            if(!startColumn) {
              sb.append(token.getValue());
            }
            status = QueryToken.UNKNOWN;
          } else {
            // Only a "{" directly after an unescaped "$" opens a placeholder; any other unescaped
            // "{" is dropped from the output.
            if(status == QueryToken.DOLLAR) {
              startColumn = true;
            }
            status = QueryToken.LEFT_BRACKET;
          }
          break;
        case QueryToken.RIGHT_BRACKET:
          if(status == QueryToken.BACK_SLASH) {
            if(!startColumn) {
              sb.append(token.getValue());
            }
            status = QueryToken.UNKNOWN;
          } else {
            // Every unescaped "}" writes one question mark and closes the placeholder; for example
            // "a=${x} and b=${y}" becomes "a=? and b=?".
            startColumn = false;
            sb.append(column);
            status = QueryToken.RIGHT_BRACKET;
          }
          break;
        case QueryToken.WORD:
          if (!startColumn) {
            sb.append(token.getValue());
          }
          status = QueryToken.WORD;
        default:
      }
    }

    return sb.toString();
  }

  /**
   * get columns from query.
   *
   * @param query from xml configuration
   * @return the column names found in ${...} placeholders
   */
  public static String[] getColumnsFromQuery(String query) {
    List list = new ArrayList();

    QueryScanner scanner = new QueryScanner(query);
    int status = QueryToken.UNKNOWN;
    QueryToken token = null;
    String column = "";
    boolean startColumn = false;
    // Same state machine as filterQuery, but it keeps the text inside placeholders instead of
    // outside, so the names come out in the order filterQuery writes its question marks.
    while (scanner.hasNext()) {
      token = (QueryToken) scanner.next();

      switch (token.getType()) {
        case QueryToken.BACK_SLASH:
          if(status == QueryToken.BACK_SLASH) {
            // escaped backslash
            if(startColumn) {
            // An escaped special character inside a placeholder becomes part of the column name.
            column += token.getValue();
            }
            status = QueryToken.UNKNOWN;
          } else {
            status = QueryToken.BACK_SLASH;
          }
          break;
        case QueryToken.DOLLAR:
          if(status == QueryToken.BACK_SLASH) {
            if(startColumn) {
              column += token.getValue();
            }
            status = QueryToken.UNKNOWN;
          } else {
            status = QueryToken.DOLLAR;
          }
          break;
        case QueryToken.LEFT_BRACKET:
          if(status == QueryToken.BACK_SLASH) {
            if(startColumn) {
              column += token.getValue();
            }
            status = QueryToken.UNKNOWN;
          } else {
            if(status == QueryToken.DOLLAR) {
              startColumn = true;
            }
            status = QueryToken.LEFT_BRACKET;
          }
          break;
        case QueryToken.RIGHT_BRACKET:
          if(status == QueryToken.BACK_SLASH) {
            if(startColumn) {
              column += token.getValue();
            }
            status = QueryToken.UNKNOWN;
          } else {
            // Each unescaped "}" stores the collected name and clears it, so "a=${x} and b=${y}"
            // yields {"x", "y"}; a "}" outside any placeholder stores an empty string.
            startColumn = false;
            list.add(column);
            column = "";
            status = QueryToken.RIGHT_BRACKET;
          }
          break;
        case QueryToken.WORD:
          if (startColumn) {
            column += token.getValue();
          }
          status = QueryToken.WORD;
        default:
      }
    }

    String[] columns = new String[list.size()];
    list.toArray(columns);

    return columns;
  }

    /**
     * build query based on information.
     *
     * @param tableName table
     * @return query to select all data from the table
     */
    public static String buildSelectQuery(String tableName) {
        StringBuffer query = new StringBuffer(64);

        query.append("SELECT * FROM ").append(tableName);

        // trim only changes the result when tableName itself ends with whitespace.
        return query.toString().trim();
    }

    /**
     * Binds values to the statement in order and runs it, returning the update count the driver
     * reports.
     */
    public static int executeUpdate(PreparedStatement ps,
                                    Object[] values,
                                    int[] valueTypes)
            throws SQLException {
        // JDBC parameters are 1-based, so slot i binds placeholder i + 1; valueTypes must be at
        // least as long as values.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                    ps.setObject(i + 1, values[i], valueTypes[i]);
            } else {
                ps.setNull(i + 1, valueTypes[i]);
            }
        }
        return ps.executeUpdate();
    }

  /**
   * Get sql type of type.
   *
   * @param type type
   * @return sql type
   * @exception Exception in type not supported.
   */
  public static int getType(String type) throws Exception {
    // A null or empty name defaults to VARCHAR, and matching ignores case, so "integer" gives
    // Types.INTEGER.
    int t = Types.VARCHAR;

    if ((type == null) || (type.length() == 0)) {
      return t;
    }

    if ("BIGINT".equalsIgnoreCase(type)) {
      t = Types.BIGINT;
    } else if ("BIT".equalsIgnoreCase(type)) {
      t = Types.BIT;
    } else if ("CHAR".equalsIgnoreCase(type)) {
      t = Types.CHAR;
    } else if ("DATE".equalsIgnoreCase(type)) {
      t = Types.DATE;
    } else if ("DECIMAL".equalsIgnoreCase(type)) {
      t = Types.DECIMAL;
    } else if ("DOUBLE".equalsIgnoreCase(type)) {
      t = Types.DOUBLE;
    } else if ("FLOAT".equalsIgnoreCase(type)) {
      t = Types.FLOAT;
    } else if ("INTEGER".equalsIgnoreCase(type)) {
      t = Types.INTEGER;
    } else if ("LONGVARCHAR".equalsIgnoreCase(type)) {
      t = Types.LONGVARCHAR;
    } else if ("NUMERIC".equalsIgnoreCase(type)) {
      t = Types.NUMERIC;
    } else if ("REAL".equalsIgnoreCase(type)) {
      t = Types.REAL;
    } else if ("SMALLINT".equalsIgnoreCase(type)) {
      t = Types.SMALLINT;
    } else if ("TIME".equalsIgnoreCase(type)) {
      t = Types.TIME;
    } else if ("TIMESTAMP".equalsIgnoreCase(type)) {
      t = Types.TIMESTAMP;
    } else if ("TINYINT".equalsIgnoreCase(type)) {
      t = Types.TINYINT;
    } else if ("VARCHAR".equalsIgnoreCase(type)) {
      t = Types.VARCHAR;
    } else {
      // Any other name, such as "BLOB", is rejected.
      throw new Exception("Not supported data type.");
    }

    return t;
  }

  public static boolean isPreparedStatement(String query) {
    // A plain character search, so a question mark anywhere in the text counts, including inside a
    // quoted literal.
    return (query.indexOf(QUESTION_MARK) != -1);
  }

  /**
   * check if sql is defined in variable.
   *
   * @param query the sql to be checked
   * @return if sql is defined in a variable
   */
  public static boolean isVariableSql(String query) {
    // Only the prefix is checked; null gives false.
    return (query == null) ? false : query.startsWith(VARIABLE_OPEN);
  }

  /**
   * Turns a query given as "${name}" into the string stored under name in variableMap; any other
   * query, including null, comes back unchanged.
   */
  public static String resolveVariableSql(String query, Map variableMap) {
    String result = query;

    if (isVariableSql(query)) {
      // Strips the leading "${" and one trailing character, so "${q1}" looks up "q1"; the last
      // character is removed whether or not it is a closing brace.
      String variableName = query.substring(VARIABLE_OPEN.length(),
        query.length() - VARIABLE_CLOSE.length());
      // Map.get gives null when the map has no entry for the name.
      result = (String) variableMap.get(variableName);
    }

    return result;
  }

  /**
   * Get values of the fields converted to the given sql types.
   *
   * @return Object[] normal java object
   */
  public static Object[] getValues(SimpleTable table, SimpleField[] fields, int[] types)
      throws TransformException, NumberFormatException {
    // retVal[i], fields[i] and types[i] line up, so types must be at least as long as fields.
    Object[] retVal = new Object[fields.length];

    String value;

    for (int i1 = 0; i1 < fields.length; i1++) {
      value = null;
      // If getValue fails, the value stays null. A FunctionException cause is tagged with the
      // field's XPath and passed to the error handler. A CascadeException from the handler aborts
      // with a MagicDOMException; any other failure is rethrown.
      try{
        value = fields[i1].getValue();
      }catch(TransformException te){
        ErrorHandler errHandler = fields[i1].getRunningEnv().getErrorHandler();
        Throwable zthrow = te.getTrace();
        if(zthrow!=null && zthrow instanceof FunctionException){
          FunctionException  fe = (FunctionException)zthrow;
          fe.addErrMsg(CommonUtil.getXPathFromSimpleTable(table,i1));
          // With no error handler the FunctionException goes no further and the field's value
          // stays null.
          if(errHandler!=null){
            try{
              errHandler.handleException(fe.toCascadeException());
            }catch(CascadeException ce){
              throw new MagicDOMException((short) 12,te);
            }
          }
        }else{
          throw te;
        }
      }

      // A null value stays null whatever the target type.
      if ((value == null)) {
        retVal[i1] = null;
      } else {
        // An empty string is kept only for VARCHAR and LONGVARCHAR; for any other type, an empty
        // INTEGER for example, it becomes SQL null.
        if (value.length() == 0) {
          switch (types[i1]) {
            case Types.VARCHAR:
            case Types.LONGVARCHAR: {
              retVal[i1] = new String(value);
              break;
            }
            default: {
              retVal[i1] = null;
              break;
            }
          }
        } else {
          switch (types[i1]) {
            // Use strings -- the database will convert
            case Types.BIT: {
              retVal[i1] = value;
              break;
            }
            case Types.TINYINT: {
              // Parsed as a full Integer, so a string such as "300" is accepted here even though
              // it lies beyond the TINYINT range.
              retVal[i1] = new Integer(value);
              break;
            }
            case Types.BIGINT: {
              retVal[i1] = new Long(value);
              break;
            }
            case Types.LONGVARCHAR: {
              retVal[i1] = value;
              break;
            }
            case Types.CHAR: {
              // CHAR must be exactly one character; "ab" throws NumberFormatException.
              if(value.length() != 1) {
                throw new NumberFormatException("Not a valid character: " + value + "");
              }
              retVal[i1] = value;
              break;
            }
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.REAL: {
              // NUMERIC, DOUBLE and REAL all become Double; a malformed number such as "1,5" makes
              // the constructor throw NumberFormatException.
              retVal[i1] = new Double(value);
              break;
            }
            case Types.INTEGER: {
              retVal[i1] = new Integer(value);
              break;
            }
            case Types.SMALLINT: {
              retVal[i1] = new Short(value);
              break;
            }
            case Types.DECIMAL: {
              retVal[i1] = new BigDecimal(value);
              break;
            }
            case Types.FLOAT: {
              retVal[i1] = new Float(value);
              break;
            }
            case Types.DATE: {
              // Date.valueOf expects the yyyy-[m]m-[d]d form and throws IllegalArgumentException
              // otherwise; Time and Timestamp below have their own fixed forms.
              retVal[i1] = Date.valueOf(value);
              break;
            }
            case Types.TIME: {
              retVal[i1] = Time.valueOf(value);
              break;
            }
            case Types.TIMESTAMP: {
              retVal[i1] = Timestamp.valueOf(value);
              break;
            }
            default: {
              // Remaining codes, VARCHAR among them, pass the string through unchanged.
              retVal[i1] = value;
            }
          }
        }
      }
    }

    return retVal;
  }

  private static boolean inWhereColumns(String checkedColumn, String[] whereColumns) {
    // Matching is exact and case-sensitive, so "ID" and "id" count as different columns.
    for (int i = 0; i < whereColumns.length; i++) {
      if (whereColumns[i].equals(checkedColumn)) {
        return true;
      }
    }

    return false;
  }

  /**
   * get query information from template to build other parts of query.
   *
   * @param root the root Element
   * @return the query string
   */
  public static String getQueryOfMutiTable(Element root) {
    // Example: root orders with template-namespace alias "o" and leaf children id (primaryKey set)
    // and total (sqlCondition "> 100") gives "SELECT o.id,o.total FROM orders o  WHERE o.total >
    // 100 ORDER BY  o.id".
    StringBuffer selectClause = new StringBuffer(SELECT);
    StringBuffer fromClause = new StringBuffer(FROM);
    StringBuffer whereClause = new StringBuffer(WHERE);
    StringBuffer orderByClause = null;
    selectClause.append(SPACE);
    fromClause.append(SPACE);
    // The FROM part is built on its own; childTableSelectClause then fills the select list and,
    // through the shared whereClause buffer, the conditions.
    fromClause.append(childTableFromClause(root).toString());
    selectClause.append(childTableSelectClause(root, whereClause).toString());
    int length = selectClause.length();

    // Every select item ends in a comma, so the last one is dropped; an empty select list ends in
    // a space and nothing is removed.
    if (selectClause.charAt(length - 1) == COMMA) {
      selectClause.deleteCharAt(length - 1);
    }

    selectClause.append(SPACE).append(fromClause.toString());

    // the WHERE clause has to precede the ORDER BY clause
    if (whereClause.length() > WHERE.length()) {
      // whereClause starts as the bare keyword and is added only when a condition made it longer.
      selectClause.append(SPACE).append(whereClause);
    }

    orderByClause = childTableOrderByClause(root);

    // Order-by terms also end in commas, so the trailing one is removed after they are appended.
    if (orderByClause.length() > 0) {
      selectClause.append(SPACE).append(ORDER_BY).append(SPACE)
          .append(orderByClause.toString());
      int finalLength = selectClause.length();
      if (selectClause.charAt(finalLength - 1) == COMMA) {
        selectClause.deleteCharAt(finalLength - 1);
      }
    }

    return selectClause.toString();
  }

  /**
   * get the order by terms from template: every column marked as primary key,
   * so order by terms needn't be added in the template file manually.
   *
   * @param table the table element
   * @return the order by terms, each followed by a comma
   */
  public static StringBuffer childTableOrderByClause(Element table) {
    // Columns are qualified with the alias when there is one, otherwise with the element name.
    String tableName = table.getName();
    String alias = table.getAttributeValue("alias", Template.getTemplateNS());

    if (alias != null) {
      tableName = alias;
    }

    StringBuffer childTableOrderByClause = new StringBuffer();
    List children = table.getChildren();
    int size = children.size();

    for (int i = 0; i < size; i++) {
      Element child = (Element) children.get(i);
      // Leaf elements are columns; elements with children are nested tables, recursed into so
      // their key columns follow in document order.
      if (child.getChildren().size() == 0) {
        String primaryKey = child.getAttributeValue("primaryKey", Template.getTemplateNS());
        // Only the presence of primaryKey is tested, so any value, even "false", marks the column.
        if (primaryKey != null) {
          childTableOrderByClause.append(SPACE).append(tableName).append(PERIOD)
              .append(child.getName()).append(COMMA);
        }
      } else {
        childTableOrderByClause.append(childTableOrderByClause(child).toString());
      }
    }

    return childTableOrderByClause;
  }

  /**
   * get table name from template, and join nested tables into a single
   * table expression
   *
   * @param table the table element
   * @return table name and its alias if has, joined with nested tables
   */
  public static StringBuffer childTableFromClause(Element table) {
    String tableName = table.getName();
    String alias = table.getAttributeValue("alias", Template.getTemplateNS());
    StringBuffer childTableSelectClause = new StringBuffer(tableName);
    childTableSelectClause.append(SPACE);

    if (alias != null) {
      childTableSelectClause.append(alias).append(SPACE);
    }

    List children = table.getChildren();
    int size = children.size();

    for (int i = 0; i < size; i++) {
      Element child = (Element) children.get(i);
      // Only nested tables, meaning elements with children, add a join; leaf columns contribute
      // nothing to FROM.
      if (child.getChildren().size() != 0) {
        String joinType = child.getAttributeValue("join", Template.getTemplateNS());
        String onClause = child.getAttributeValue("on", Template.getTemplateNS());
        // Each join wraps everything built so far in parentheses; orders with alias o and a nested
        // items (alias i, join "LEFT", on "o.id = i.oid") gives "(orders o LEFT JOIN items i ON
        // o.id = i.oid)", and a second nested table adds another outer pair.
        childTableSelectClause.insert(0, LEFT_BRACKET);
        childTableSelectClause.append(joinType).append(SPACE).append(JOIN)
            .append(SPACE);
        childTableSelectClause.append(childTableFromClause(child).toString());
        childTableSelectClause.append(ON).append(SPACE).append(onClause);
        childTableSelectClause.append(RIGHT_BRACKET);
      }
    }
    return childTableSelectClause;
  }

  /**
   * get column and its alias if has, and sql condition if has. column means
   * fields in query, generally this definition not equivalent to original
   * definition in database.
   *
   * @param table the table element
   * @param whereClause the where clause the sql conditions are appended to
   * @return the selected columns, each followed by a comma
   */
  public static StringBuffer childTableSelectClause(Element table,
      StringBuffer whereClause) {
    StringBuffer childTableFromClause = new StringBuffer();
    String tableName = table.getName();
    String alias = table.getAttributeValue("alias", Template.getTemplateNS());

    if (alias != null) {
      tableName = alias;
    }

    List children = table.getChildren();
    int size = children.size();

    for (int i = 0; i < size; i++) {
      Element child = (Element) children.get(i);
      if (child.getChildren().size() == 0) {
        // A non-empty column attribute is written as it stands, without a table prefix, yet the
        // WHERE condition below still prefixes it with the table name or alias; otherwise the item
        // is table-or-alias.elementName.
        String childName = child.getAttributeValue("column", Template.getTemplateNS());
        if ((childName != null) && childName.length() != 0) {
          childTableFromClause.append(childName).append(COMMA);
        } else {
          childName = child.getName();
          childTableFromClause.append(tableName).append(PERIOD).append(childName)
              .append(COMMA);
        }

        Attribute condition = child.getAttribute("sqlCondition", Template.getTemplateNS());

        if (condition != null) {
          String conditionStr = condition.getValue();

          // Double quotes become single quotes, so a condition such as = "x" turns into the SQL
          // literal = 'x'.
          if (conditionStr.indexOf(DOUBLE_QUOTE) > -1) {
            conditionStr = conditionStr.replaceAll(DOUBLE_QUOTE, SINGLE_QUOTE);
          }

          // Conditions after the first are joined with AND; because whereClause is shared through
          // the whole recursion, nested tables add to the same list.
          if (whereClause.length() > WHERE.length()) {
            whereClause.append(SPACE).append(AND);
          }
          whereClause.append(SPACE).append(tableName).append(PERIOD)
              .append(childName).append(SPACE).append(conditionStr);
        }
      } else {
        // A nested table's columns are added at this point, keeping document order.
        childTableFromClause.append(childTableSelectClause(child, whereClause).toString());
      }
    }
    return childTableFromClause;
  }

  /**
   * Command-line check: parses the template file named by args[0] and prints the built query; any
   * failure, a missing argument included, is printed as a stack trace.
   */
  public static void main(String[] args) {
    SAXBuilder sBuilder = new SAXBuilder();
    try {
      // do not resolve external entities
      sBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = sBuilder.build(new File(args[0]));
      Element root = doc.getRootElement();

      System.out.println(" the query is:");
      System.out.println(getQueryOfMutiTable(root));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
