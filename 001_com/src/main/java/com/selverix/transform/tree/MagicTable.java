package com.selverix.transform.tree;

import com.selverix.transform.template.Variable;
import com.selverix.transform.util.database.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The MagicTable extends MagicElement, used to store
 * properties of tables, such as its query and columns.
 * this is also used to generate SimpleTable..
 */

public class MagicTable extends MagicElement {

  /**
   * the MagicElements corresponds to the tags of this table's in the template,
   * each of these MagicElements map to a column in the result table
   */
  protected MagicElement[] columns;
  /**
   * the status(triggered or not) of the columns of this table
   */
  protected boolean[] columnStatus;
  /**
   * the connector of this table
   */
  protected String connector;
  protected Variable query;
  /**
   * the types of the columns,
   * these types are used when a simpletable is created corresponding
   * to this magicTable
   */
  protected List columnTypes = new ArrayList();

  protected List arguments = new ArrayList();

  public MagicTable( String na ) {
    super(na);
  }
  
  public List getArguments() { return arguments; }

	/**
	 * Needs getColumns() to have run first; before that, columns is null and this throws
	 * NullPointerException. The same holds for setColumnStatus and getColumns(int).
	 */
	public Integer getSourceHash( int index ) {
	  return columns[index].getContext(); 
	}

  /**
   * set status of a column in this table at index
   * @param index - the index of the column
   * @param status - the new status of the column
   */
  public void setColumnStatus(int index, boolean status) {
    columns[index].setIsTriggered(status);
  }

  /**
   * get a column at index
   * @param index - the index of the column
   * @return - MagicElement corresponding to this column
   */
  public MagicElement getColumns(int index) {
    return columns[index];
  }

  protected List myColumns = new ArrayList();

  public void setMyColumns( List l ) {
    myColumns = l;
  }

  public List getMyColumns() {
    return myColumns;
  }

  /**
   * Built once and cached. Every content item must be a MagicElement. Node type 0 becomes a
   * column, type 1 an argument, and other types are dropped. Arguments are collected only on this
   * first build.
   */
  public MagicElement[] getColumns() {
    if( columns == null ) {
      int i, size;
      size = getContent().size();

      MagicElement column;

      ArrayList tempList = new ArrayList();
      arguments.clear();
      for( i = 0; i < size; i++ ) {
        column = (MagicElement)getContent().get( i );
        if( column.getNodeType() == 0 ){
          tempList.add(column);
        }else if( column.getNodeType() == 1 ){
          arguments.add(column);
        }
      }
      
      // Any exception here, such as a query naming an undefined variable, is rethrown unchecked,
      // since this method declares none.
      try {
        // With a query, columns follow its select-list order, matched by name ignoring case. A
        // name with no match leaves a null slot, and a repeated name takes the last match.
        if( query != null ) {
          String[] varColumns = SQLHelper.getColumnsFromQuery( query.getValue( false ));
          if( varColumns != null && (size = varColumns.length) > 0 ){
           columns = new MagicElement[size];
            for( i = 0; i < size; i++ ) {
              for( int j = 0; j < tempList.size(); j++ ) {
                if( varColumns[i].equalsIgnoreCase(( column = (MagicElement)tempList.get(j) ).getName() )) {
                  columns[i] = column;
                }
              }
            }
            // Only one extra template column is kept. With 3 query columns and 5 template columns,
            // the array has 4 entries, the last being the fourth template column.
            if( tempList.size() > size ) {
              MagicElement[] moreColumns = new MagicElement[size + 1];
              System.arraycopy( columns, 0, moreColumns, 0, size );
              moreColumns[size] = (MagicElement)tempList.get( size );
              columns = moreColumns;
            }
          } else {
            columns = new MagicElement[tempList.size()];
            columns = (MagicElement[])tempList.toArray(columns);
          }
        } else { 
          columns = new MagicElement[tempList.size()];
          columns = (MagicElement[])tempList.toArray(columns);
        }
      } catch( Exception e ) {
        throw new RuntimeException( e );
      }
    }
    return columns;
  }

  /**
   * set connector of this table
   * @param string - connector of this table
   */
  public void setConnector(String string) {
    connector = string;
  }

  /**
   * get the connector of this table
   * @return connector - the connector of this table
   */
  public String getConnector() {
    return connector;
  }

  /**
   * set the query of this table
   * @param query - query of this table
   */
  public void setQuery(Variable query) {
    this.query = query;
  }

  /**
   * get the query of this table
   * @return query - query of this table
   */
  public Variable getQuery() {
    return query;
  }

  /**
   * add the datatype of a column to this table
   * @param type - type of the column to add
   */
  public void addType(int type) {
    // Types are read back by position, so they must be added in column order.
    columnTypes.add(new Integer(type));
  }

}
