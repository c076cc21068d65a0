package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;
import com.selverix.transform.kernel.function.FunctionException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This data structure represents the data to be used in a replace() function.
 *
 * The data is either given directly or read from a lookup table.
 */

public class ReplaceFunction implements Serializable {

  /**
   * Means that data was passed directly to the replace function.
   */
  public static final int MODE_DATA = 1;

  /**
   * Means that data will be read from a lookup table.
   */
  public static final int MODE_LOOKUP = 2;

  // The name used to identify this Replace definition.
  private String name = null;

  // The operation mode.
  private int mode = MODE_DATA;

  // Replace data
  private Map data = null;

  // Lookup table supplying the data.
  private LookupTable lookup = null;

  // Name of the match column.
  private VariableExpression matchColumn = null;

  // Name of the replace column.
  private VariableExpression replaceColumn = null;

  // True after data was loaded.
  private boolean loaded = false;

  /**
   * Creates a replace function in data mode.
   *
   * @param name the name.
   * @param data the data.
   */
  public ReplaceFunction(String name, Map data)
  {
      this.name = name;
      this.mode = MODE_DATA;
      this.data = data;
  }

  /**
   * Creates a replace function in lookup mode.
   *
   * @param name  the name.
   * @param look  the lookup table.
   * @param ma the match column.
   * @param re the replace column.
   */
  public ReplaceFunction(String name, LookupTable look,
                         VariableExpression ma, VariableExpression re)
                             throws TransformException {

    this.name = name;
    this.mode = MODE_LOOKUP;
    this.lookup = look;
    this.matchColumn = ma;
    // The fields are assigned before the checks. A null match or replace column throws.
    if( ma == null )
      throw new TransformException("ERROR",
                                   "200-0009",
                                   new String[] { "match", name } );
    this.replaceColumn = re;
    if( re == null )
      throw new TransformException("ERROR",
                                   "200-0009",
                                   new String[] { "replace", name } );
  }

  /**
   * Sets the data for this replace definition.
   *
   * @param map the data.
   */
  public void setData(Map map) {
    this.data = map;
  }

  /**
   * Getter method for the name.
   *
   * @return the ReplaceFunction name.
   */
  public String getName() {
    return name;
  }

  /**
   * Getter method for the mode.
   *
   * @return the mode.
   */
  public int getMode() {
    return mode;
  }

  /**
   * In lookup mode, the data is extracted from the lookup table
   * and placed in a map to allow for key access.
   *
   * @throws FunctionException if a column cannot be found
   */
  public void buildMapping()
                           throws FunctionException, LicenseException
  {
    Map data = lookup.getData();

    // The column names are evaluated again for each use, including in the error messages.
    List match = (List)data.get( matchColumn.evaluate() );
    List replace = (List)data.get( replaceColumn.evaluate() );

    if( match == null )
      throw new FunctionException("ERROR",
                                  "function.run.argValErr",
                                  new String[] {
                                    name,
                                    "can not find match column-" +
                                    matchColumn.evaluate()
                                  } );
    if( replace == null )
      throw new FunctionException("ERROR",
                                  "function.run.argValErr",
                                  new String[] {
                                    name,
                                    "can not find replace column-" +
                                    replaceColumn.evaluate()
                                  } );

    this.data = new HashMap();

    String matchValue,replaceValue;
    // Match and replace values are paired by row index, which relies on the lookup lists holding
    // one entry per row. Rows with a null on either side are skipped, and a repeated match value
    // keeps the later row. Example: match [A,B,null] and replace [x,null,z] give {A=x}.
    for( int i = 0; i < match.size(); i ++ ) {
      matchValue = (String)match.get(i);
      replaceValue = (String)replace.get(i);
      if( matchValue != null && replaceValue != null )
        this.data.put( matchValue, replaceValue );
    }
  }

  /**
   * Returns the replace data as a map.
   *
   * @return the data as a map.
   * @throws FunctionException on lookup error
   */
  public Map getData() throws FunctionException, LicenseException {
    // Loaded once, and a lookup table, when present, takes precedence over direct data. loaded is
    // set only after success, so a failed load is retried on the next call. A map given to setData
    // after the first load is returned as given.
    if( !loaded ) {
      if(lookup != null) {
        buildMapping();
      }
      else if( !loaded ) {
        resolveValues();
      }
      loaded = true;
    }
    return data;
  }

  public void resolveValues() throws LicenseException
  {
    VariableExpression variable;
    Map.Entry tempEntry;

    // Replaces each VariableExpression value in place with its evaluated string, so the map passed
    // in is changed. Its values must all be VariableExpression, and null data throws
    // NullPointerException.
    for(Iterator entrys = data.entrySet().iterator();entrys.hasNext();){
      tempEntry = (Map.Entry)entrys.next();

      variable = (VariableExpression)tempEntry.getValue();

      //设置新的key-value对
      tempEntry.setValue( variable.evaluate() );
    }
  }

  /**
   * Getter method for the match column.
   *
   * @return the match column.
   */
  public String getMatchColumn() throws LicenseException {
    return matchColumn.evaluate();
  }

  /**
   * Getter method for the lookup.
   *
   * @return the lookup.
   */
  public LookupTable getLookup() {
    return lookup;
  }

  /**
   * Getter method for the replace columns.
   *
   * @return the replace column.
   */
  public String getReplaceColumn() throws LicenseException {
    return replaceColumn.evaluate();
  }

  // Temporary logging method
  public static void logReplaceFunction(Object str) {
      System.out.println("From ReplaceFuncDef.java: " + str);
  }

  public static void main(String args[]) {
  }

  /**
   * Returns an empty Map element in the active namespace.
   */
  public Element toElement() {
    // Always empty; no replace data is written.
    Element retMap = new Element("Map",Template.getActiveNamespace());
    return retMap;
  }

  /**
   * Persist ReplaceFunction.
   *
   * @param out the output stream
   * @exception IOException if serialization fails
   */
  private void writeState(ObjectOutputStream out) throws IOException {
    // Only the name is written; readState reads it back.
    out.writeObject(name);
  }

  /**
   * Load ReplaceFunction.
   *
   * @param in the input stream
   * @exception IOException if deserialization fails
   */
  private void readState(ObjectInputStream in)throws IOException,ClassNotFoundException{
      name = (String)in.readObject();
  }
}
