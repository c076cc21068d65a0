/*
 * Record holder for one table built from a MagicTable. The constructor copies the model's resolved
 * column names, IDs and types, plus its connector, query and process actions, and records are then
 * appended as Object arrays in arrival order.
 */
package com.selverix.transform.tree;

import com.selverix.transform.TransformException;
import com.selverix.transform.template.Variable;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.CoreDocumentImpl;

/**
 * this SimpleTable class holds the records of a table
 * built from a MagicTable
 *
 */
public class SimpleTable extends EDIElement {

  /**
   * the column names of this table
   */
  protected String[] columnNames;

  protected Integer[] columnIDs;

  protected List recordList;

  protected boolean isHeadWritten = false;

  protected String connector;

  protected Variable query;

  protected List processActions = null;

  protected int[] columnTypes = null;

  public SimpleTable( CoreDocumentImpl ownerDoc, MagicTable modelTable ) {
    super( ownerDoc, modelTable.getName(), modelTable.getID() );

    // getColumns fixes the model's column order. The model's columnTypes list must hold at least
    // one entry per column, in that order, or the type lookup below fails with an index error.
    MagicElement[] columns = modelTable.getColumns();
    int n = columns.length;
    columnNames = new String[n];
    columnIDs = new Integer[n];
    columnTypes = new int[n];

    for( int i = 0; i < n; i++ ) {
      columnNames[i] = columns[i].getName();
      columnIDs[i] = columns[i].getID();
      columnTypes[i] = ( (Integer) (modelTable.columnTypes.get( i )) ).intValue();
    }

    recordList = new ArrayList();

    connector = modelTable.getConnector();
    query = modelTable.getQuery();

    // The process action list is shared with the model table, not copied.
    processActions = modelTable.getProcessActions();
  }

  public List getRecordList() { return recordList; }

  public void addRecord( Object[] record ) { recordList.add( record ); }

  public String[] getColumnNames() { return columnNames; }

  public Integer[] getColumnIDs() { return columnIDs; }

  public int[] getColumnTypes() { return columnTypes; }

  public void setIsHeadWritten( boolean written ) { isHeadWritten = written; }

  public boolean isHeadWritten() { return isHeadWritten; }

  public String getConnector() { return connector; }

  /**
   * Calls getValue(false) on the query each time, so the text is not cached here.
   */
  public String getQuery() throws TransformException { return query.getValue( false ); }
  
  public List getProcessActions() { return processActions; }
}
