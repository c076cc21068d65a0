/*
 * Turns TABLE elements into SQL statement text. On the first call the table's source value is
 * passed through SqlUtils.replaceColumnsWithPlaceholders. Each row's field values then fill the
 * '?' placeholders, and each row is written as one line. When the connection pool reports database
 * type 2 and is available, the rows go to its executeBatch instead. Failures go through the
 * inherited errorHandler: if the handler throws, the original CobolOutputException is thrown, and
 * if it returns, processing carries on past the failed step.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.dom.WrappedDOMException;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.sql.ConnectionPool;
import com.selverix.transform.util.sql.SqlUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * <code>SqlQueryWriter</code> provides an output format for sql queries.<br><br>
 * 
 * Data is generated from a TABLE element with structure:
 *       TABLE (@sourceValue)
 *       -- ROW (@record)
 *          -- FIELD (@path)
 *
 * Input:
 * Person
 * TABLE sourceValue="SELECT Name FROM Users WHERE Age > ?"
 *       ROW  record="1"
 *            FIELD path="@age" age="12"
 *       ROW  record="1"
 *            FIELD path="@age" age="9"
 * Value written to disk
 * SELECT Name FROM Users WHERE Age > 12
 * SELECT Name FROM Users WHERE Age > 9
 */
public class SqlQueryWriter extends AbstractOutputWriter {

  /**
   * Last table passed to writeTable; fieldValues reads it to name the column whose value failed.
   */
  protected TableElement table = null;
  /**
   * Placeholder form of the first table's source value, reused for every later table.
   */
  String query = null;
  protected List records = null;
  boolean withHeader;
  /**
   * Connection pool taken from the configuration. Its type and availability choose between batch
   * execution and text output.
   */
  ConnectionPool queryFormatter = null;

  /**
   * @param conf a <code>Configure</code> instance allowed internal configuration.
   * @param withHeader a <code>boolean</code> flag value that stands for use or
   *        not header.
   */
  public SqlQueryWriter(Configure conf, boolean withHeader) {
    this.withHeader = withHeader;
    config = conf;
    queryFormatter = config.getConnectionPool();
  }

  /**
   * Nodes that are not TableElement are ignored. Only outputType 2 writes, and with no open writer
   * the table is skipped. Type -1 reports 300-0004, and every other type reports 300-0001.
   */
  public void writeNode(Node element) throws CobolOutputException {
    super.begin();

    if (element instanceof TableElement) {

      if (LogConfigurator.getLogger() != null && LogConfigurator.getLogger().isDebugEnabled()) {
        LogConfigurator.getLogger().debug("Start to write out SQL query: " + element.getNodeName());
      }

      TableElement table = (TableElement) element;

      if (outputType == 2) {

        try {
          if (writer != null) {
            writeTable(table, writer);
          }

        } catch (IOException ioe) {
          CobolOutputException oe = new CobolOutputException("FATAL_ERROR", ioe);
          try {
            errorHandler.handle(oe);
          } catch (TransformException ce) {
            throw oe;
          }
        }
      } else if (outputType == -1) {
        CobolOutputException oe = new CobolOutputException("FATAL_ERROR", "300-0004",
                                                           new String[] {"SQL"});
        try {
          errorHandler.handle(oe);
        } catch (TransformException ce) {
          throw oe;
        }
      } else {
        CobolOutputException oe = new CobolOutputException("FATAL_ERROR", "300-0001",
                                                           new String[] {"SQL"});
        try {
          errorHandler.handle(oe);
        } catch (TransformException ce) {
          throw oe;
        }
      }
    }
  }

  /**
   * Writes the queries for the rows of a table
   * 
   * @param table the <code>TableElement</code> being written out
   * @param writer a <code>BufferedWriter</code> instance representing
   *        writer target
   */
  private void writeTable(TableElement table, BufferedWriter writer) throws 
                          CobolOutputException, IOException{
    this.table = table;
    // initialized is raised before init runs, so the query is prepared only once even if a step
    // here throws. An empty or missing source value raises 502-0002.
    if (!initialized) {
      try {
        initialized = true;
        queryFormatter.init();
        query = table.getSourceValue();
        if(query == null || query.length() == 0)
          throw new CobolOutputException("ERROR", "502-0002");
        query = SqlUtils.replaceColumnsWithPlaceholders(query);
      } catch(LicenseException te){
        throw new CobolOutputException("ERROR", te);
      }
    }

    List recordList = table.getRows();
    try {
      if(queryFormatter.getDatabaseType() == 2 &&
            queryFormatter.isAvailable()){
        queryFormatter.executeBatch(null, this, table, recordList,
                query, table.getColumnTypes());
      } else {
        writeRecords(query, recordList, table.getColumnTypes(), writer);
      }
    } catch (Exception te) {
      CobolOutputException oe = new CobolOutputException("FATAL_ERROR", te);
      try {
        errorHandler.handle(oe);
      } catch (TransformException ce) {
        throw oe;
      }
    }
    // Flushing and emptying the row list obtained from the table also happen after a failure that
    // the handler tolerated.
    writer.flush();
    recordList.clear();
  }

  /**
   * The tokenizer keeps '?' as tokens, so the n-th '?' takes the n-th value; types needs an entry
   * for each value. Example: for "SELECT Name FROM Users WHERE Age > ?" with INTEGER value "12"
   * the line is "SELECT Name FROM Users WHERE Age > 12". A VARCHAR value O'Neil becomes 'O''Neil'.
   */
  public void writeRecords(String query, List recordList, int[] types,
      BufferedWriter writer) throws LicenseException, IOException {
    for(Iterator it = recordList.iterator(); it.hasNext(); ){
      
      ValueField[] fields = (ValueField[])it.next();
      String[] values = fieldValues(fields);
      
      // replace '?' with actual values
      StringTokenizer st = new StringTokenizer(query, "?", true);
      StringBuffer sb = new StringBuffer ( query.length() * 2 );
      int i = 0;
      while(st.hasMoreTokens()){
        String item = st.nextToken();
        if("?".equals(item)){
          if(i < values.length)
            switch (types[i]) {
            case Types.CHAR:
            case Types.DATE:
            case Types.LONGVARCHAR:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.VARCHAR:
              if (values[i]!= null){
                sb.append("'").append(values[i]).append("'");
              } else {
                sb.append("NULL");
              }
              break;
            default:
              // For other types, numbers and booleans stay bare. A null goes through
              // StringBuffer.append(String), which writes the four letters null. Any other text is
              // quoted.
              if (values[i] == null || isLiteralToken(values[i])) {
                sb.append(values[i]);
              } else {
                sb.append("'").append(values[i]).append("'");
              }
          }
          else {
            // A '?' with no value left is logged and dropped, but the counter still advances.
            if(LogConfigurator.getLogger() != null && LogConfigurator.getLogger().isWarnEnabled())
              LogConfigurator.getLogger().warn("Wrong sql query tokenize");
          }
          i++;
        } else {
          sb.append(item);
        }
      }
      
      writer.write(sb.toString().trim());
      writer.newLine();
    }
    
    writer.flush();
  }

  /**
   * Reads each field value and doubles its single quotes. If a LicenseException wraps a
   * FunctionException, the column path is added to its message. An already-logged error then
   * yields its display message as the value; otherwise the value stays null. The cascade exception
   * goes to the environment's handler, and a throw there becomes a WrappedDOMException. Any other
   * LicenseException is rethrown.
   */
  private String[] fieldValues(ValueField[] fields) throws LicenseException {

    String[] retVal = new String[fields.length];

    for (int i = 0; i < fields.length; i++) {
      String tmpStr = null;
      ValueField tmpField = fields[i];
      try {
        tmpStr = tmpField.getValue();
      } catch(LicenseException te){

        FunctionRegistry env = tmpField.getEnvironment();
        ErrorHandler2 errHandler = env.getErrorHandler();
        Throwable zthrow = te.getUnderlying(); 
        if(zthrow != null && zthrow instanceof FunctionException){
          
          FunctionException fe = (FunctionException)zthrow;
          fe.addErrMsg(CommonUtil.getColumnPath(table, i));
          if(te.isLogged())
            tmpStr = fe.getDisplayMessage();
          
          if(errHandler != null){
            try {
              errHandler.handle( ((FunctionException)zthrow).toCascadeException());
            } catch(TransformException ce){
              throw new WrappedDOMException(DOMException.SYNTAX_ERR, te);
            }
          } else {
            System.out.println("errHandler is null");
          }
        } else {
          throw te;
        }
      }
      retVal[i] = escapeQuotes(tmpStr);
    }

    return retVal;
  }

  /**
   * Returns true for true or false in any case, and for anything BigDecimal accepts, such as "12",
   * "-3.5" or "1E3". "12a" gives false.
   */
  private static boolean isLiteralToken(String value) {
    if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
      return true;
    }
    try {
      new BigDecimal(value);
      return true;
    } catch (NumberFormatException nfe) {
      return false;
    }
  }

  /**
   * Doubles each single quote, so O'Neil becomes O''Neil. Null, empty and quote-free strings come
   * back unchanged.
   */
  private String escapeQuotes(String value){
    if (value == null || value.length() == 0 || value.indexOf('\'') == -1){
      return value;
    }
    StringBuffer sb = new StringBuffer ( value.length() );
      for (int i=0; i < value.length(); i++) {
        char c = value.charAt(i);
        if (c == '\'') {
          sb.append('\'');
        }
        sb.append(c);
      }
      return sb.toString();
  }
  
  public void setRecords(List list) {
    records = list;
  }

  public List getRecords() {
    return records;
  }

  public boolean isWithHeader() {
    return withHeader;
  }

  public BufferedWriter getWriter() {
    return writer;
  }
}
