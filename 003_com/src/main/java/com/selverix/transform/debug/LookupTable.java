package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.sql.ConnectionManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * DOM bindings for Lookup definition.
 */

public class LookupTable implements Serializable {

  private String          name = null;

  private DbConnection    connection = null;

  private VariableExpression query = null;

  /**
   * When true, the query expression is run as SQL. When false, it names a table that is read
   * whole.
   */
  private boolean rawQuery = true;

  private Map data = null;

  public LookupTable(String name, DbConnection db, VariableExpression q, boolean raw) {
    this.name = name;
    this.connection = db;
    this.query = q;
    this.rawQuery = raw;
  }

  /**
   * Getter method for library name
   *
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Getter method for db connection
   *
   * @return db connection representation
   */
  public DbConnection getConnection() {
    return connection;
  }

  /**
   * Getter method for query value
   *
   * @return query string
   */
  public String getQuery()
                         throws LicenseException
  {
    return query.evaluate();
  }

  /**
   * Getter method for lookup table's data
   *
   * @return a map object from column name to column value list
   * @throws FunctionException on error
   */
  public Map getData() throws FunctionException {
    // Loaded once on first access. Later calls return the same map even if the table has changed.
    if( data == null )
      loadData();

    return data;
  }

  /**
   * Loads data as a Map from column name to column value list
   *
   * @throws FunctionException on error
   */
  public void loadData()
                       throws FunctionException
  {
    Connection conn = null;
    Statement stmt = null;
    try {
      conn = ConnectionManager.getConnection( connection );
      stmt = conn.createStatement();

      ResultSet rset = null;
      // Example: with rawQuery false and a query that evaluates to CODES, the statement is select
      // * from CODES.
      if( rawQuery )
        rset = stmt.executeQuery( query.evaluate() );
      else
        rset = stmt.executeQuery("select * from " + query.evaluate());

      ResultSetMetaData rsmd = rset.getMetaData();

      int numberOfColumns = rsmd.getColumnCount();
      List colNames = new ArrayList();
      String colName;
      // JDBC columns are numbered from 1.
      for(int columnIndex = 1; columnIndex <= numberOfColumns; columnIndex++) {
        colName = rsmd.getColumnName(columnIndex);
        colNames.add(colName);
      }

      //初始化data，包括其中的map
      data = new HashMap();
      Iterator it = colNames.iterator();
      while(it.hasNext()){
        colName = (String)it.next();
        data.put(colName, new ArrayList());
      }

      //填充data
      String value;
      List values;
      // Each row adds one value, possibly null, to every column list, so all lists have the row
      // count and index i is the same row in each. Example: rows (a1,b1) and (a2,b2) give
      // {A=[a1,a2], B=[b1,b2]}. Columns with the same name share one list.
      while (rset.next()) {
        it = colNames.iterator();
        while(it.hasNext()){
          colName = (String)it.next();
          value = rset.getString(colName);
          values = (List)data.get(colName);
          values.add(value);
        }
      }

    }
    catch( Exception e ) {
      // Any failure, from SQL or from evaluation, is reported with the table name and the cause's
      // text.
      throw new FunctionException("ERROR",
                                  "function.run.runtimeErr",
                                  new String[] {name, e.toString()});
    }
    finally {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch( Exception e ) {
      }
      if (conn != null) {   //释放连接
        try {
          ConnectionManager.returnConnection( connection, conn );
        }
        catch( Exception e ) {
        }
      }
    }
  }

    // Temporary logging method
  public static void logLookupTable(Object str) {
      System.out.println("From LookupTableDef: " + str);
  }

  public static void main(String args[]) {
  }


  /**
   * Returns an empty Map element in the active namespace.
   */
  public Element toElement() {
    // Always empty: the table's name, connection and query are not written.
    Element retMap = new Element("Map",Template.getActiveNamespace());

    return retMap;
  }

  /**
   * Persist lookup table.
   *
   * @param out the output stream
   * @exception IOException if serialization fails
   */
  private void writeState(ObjectOutputStream out) throws IOException {
    // Only the name is written; readState reads it back.
    out.writeObject(name);
  }

  /**
   * Load lookup table.
   *
   * @param in the input stream
   * @exception IOException if deserialization fails
   */
  private void readState(ObjectInputStream in)throws IOException, ClassNotFoundException{

    name = (String)in.readObject();
  }

  /**
   * Returns a string representation of current value instance.
   *
   * @return a <code>String</code> value
   */
  public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append('@');
      return sb.toString();
  }
}
