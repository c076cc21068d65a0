/*
 * Holds the property values a template tag can carry, such as filter, sort, loop, unique,
 * aggregate and where keys, data type, query and number formatting, each starting from a default.
 * Most setters store their argument as given. The filter, visible, sort type and loop setters
 * normalise or reject input, and a rejected value leaves the earlier one in place.
 */
package com.selverix.transform.tree;

import java.util.ArrayList;
import java.util.List;

public class MagicProperties {
  public static final String SORT_ASC = "ASCEND";
  public static final String SORT_DESC = "DESCEND";
  public static final String LOOP_TRUE = "TRUE";
  public static final String LOOP_FALSE = "FALSE";
  public static final String ELIMINATE_PARENT = "parent";
  public static final String ELIMINATE_LEAF = "leaf";

  private String filter = "";
  private String eliminate = null;

  /**
   * The key lists start as empty lists. Their getters return the held list itself, so a caller can
   * add keys in place, and the list setters keep the caller's list as it is.
   */
  private transient List uniqueKeysString = new ArrayList();
  private transient List sortKeysString = new ArrayList();
  private String sortType = SORT_ASC;
  private String loop = null;
  private transient List aggKeysString = new ArrayList();
  private String visible = "";
  
  private transient String matchString = null;

  private String dataType = "VARCHAR";

  private String query = null;

  private List whereKeysString = new ArrayList();

  private boolean staticField = false;
  private String contextRef = null;
  private String unitRef = null;
  /**
   * Defaults to the string form of Integer.MIN_VALUE, that is "-2147483648".
   */
  private String decimal = String.valueOf(Integer.MIN_VALUE);
  /**
   * Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not a negative number.
   */
  private double scale = Double.MIN_VALUE;

  public MagicProperties() { }

  public String getFilter() { return filter; }
  public String getEliminate() { return eliminate; }
  public List getUniqueKeysString() { return uniqueKeysString; }
  public List getSortKeysString() { return sortKeysString; }
  public String getSortType() { return sortType; }
  public String getLoop() { return loop; }
  public List getAggKeysString() { return aggKeysString; }
  public String getVisible() { return visible; }
  public String getMatchString() { return matchString; }
  public String getDataType() { return dataType; }
  public String getQuery() { return query; }
  public List getWhereKeysString() { return whereKeysString; }
  public boolean getStaticField() { return staticField; }
  public String getContextRef() { return contextRef; }
  public String getUnitRef() { return unitRef; }
  public String getDecimal() { return decimal; }
  public double getScale() { return scale; }

  /**
   * Null becomes the empty string and other input is trimmed, so " a > b " is stored as "a > b".
   */
  public void setFilter( String filter ) { 
  	if( filter == null ) this.filter = "";
  	else this.filter = filter.trim();
  }
  
  public void setEliminate( String eliminate ) { this.eliminate = eliminate; }
  public void setUniqueKeysString( List uniqueKeysString ) { this.uniqueKeysString = uniqueKeysString; }
  public void setSortKeysString( List sortKeysString ) { this.sortKeysString = sortKeysString; }
  /**
   * Only ASCEND or DESCEND, in any case, is accepted, and it is stored with the caller's case,
   * e.g. "descend". Any other text keeps the previous sort type.
   */
  public void setSortType( String sortType ) {
    if( sortType.equalsIgnoreCase( SORT_ASC ) || sortType.equalsIgnoreCase( SORT_DESC ) )
      this.sortType = sortType;
  }
  /**
   * Null clears the loop setting, and TRUE or FALSE in any case is stored as given. Any other text
   * is ignored and the old value stays.
   */
  public void setLoop( String loop ) {
    if( loop == null ) this.loop = null;
    else if ( loop.equalsIgnoreCase( LOOP_TRUE ) || loop.equalsIgnoreCase( LOOP_FALSE ) )
      this.loop = loop;
  }

  public void setAggKeysString( List aggKeysString ) { this.aggKeysString = aggKeysString; }

  public void setVisible( String visible ) {
  	if( visible == null ) this.visible = "";
  	else this.visible = visible.trim();
  }

  public void setMatchString( String matchString ) { this.matchString = matchString; }
  public void setDataType( String dataType ) { this.dataType = dataType; }
  public void setQuery( String query ) { this.query = query; }
  public void setWhereKeysString( List whereKeysString ) { this.whereKeysString = whereKeysString; }
  public void setStaticField( boolean staticField ) { this.staticField = staticField; }
  public void setContextRef( String contextRef ) { this.contextRef = contextRef; }
  public void setUnitRef( String unitRef ) { this.unitRef = unitRef; }
  public void setDecimal( String decimal ) { this.decimal = decimal; }
  public void setScale( double scale ) { this.scale = scale; }
}
