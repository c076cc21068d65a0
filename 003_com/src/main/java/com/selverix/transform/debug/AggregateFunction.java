/*
 * Accumulates one running statistic over a stream of string values and renders it as text. The
 * type code picks the statistic. Each call to accumulate parses a value and folds it into the
 * public count, sum, min and max fields. execute, also reached through getValue, turns the field
 * that type uses into a string. Blank or null values are skipped unless countNulls is set, in
 * which case they take part as zero. The copy constructor gives a fresh accumulator with the same
 * settings and carries over only the count of a COUNTING function.
 */
package com.selverix.transform.debug;

import com.selverix.transform.dom.PathField;

/**
 * Function definition for the aggregation functions like sum,
 * maximum, average etc.
 */
public class AggregateFunction extends TransformFunction {

  /**
   * Type codes 0 to 5 select the branches in accumulate, execute and getName. With any other code,
   * accumulate does nothing and execute and getName return null.
   */
  public static final int TYPE_SUM = 0;

  public static final int TYPE_AVG = 1;

  public static final int TYPE_COUNT = 2;

  public static final int TYPE_MAX = 3;

  public static final int TYPE_MIN = 4;

  public static final int TYPE_COUNTING = 5;

  private boolean countNulls;

  public int count = 0;

  public double sum = 0.0;

  /**
   * min and max start at the extreme doubles so that any finite first value replaces them. If no
   * value is ever accumulated, execute reports these starting extremes.
   */
  public double min = Double.MAX_VALUE;

  public double max = -Double.MAX_VALUE;

  protected PathField context3 = null;

  protected int type = -1;

  /**
   * Copies the type, the context field and countNulls, but leaves sum, min and max at their start
   * values. Only TYPE_COUNTING keeps the old count: a COUNTING copy of a function that counted 3
   * values starts at 3, while a COUNT copy starts at 0.
   */
  public AggregateFunction( AggregateFunction old ) {
     this.context3 = old.getContext3();
     this.type = old.getType();
     this.countNulls = old.isCountNulls();
     initialize();
     if( this.type == TYPE_COUNTING )
       this.count = old.count;
  }

  /**
   * Creates an aggregation function.
   *
   * @param type       Type of the aggregation function
   * @param context3   the field giving id and context of the function
   * @param countNulls whether empty values are counted
   * @throws Exception on error
   */
  public AggregateFunction(int type, PathField context3, boolean countNulls )
            throws Exception
  {
    this.type = type;
    this.context3 = context3;
    this.countNulls = countNulls;
    initialize();
  }

  /**
   * Copies id and context from the PathField into inherited fields, so context3 must be non-null
   * before this runs.
   */
  private void initialize(){
    this.id = context3.getId();
    this.context = context3.getContext();
  }

  public boolean isNullField() {
    return false;
  }

  public String getDisplayValue() {
    StringBuffer sb = new StringBuffer();
    sb.append( "[Function name="+
               name+
               " context="+
               context+
               "]\n" );
    return sb.toString();
  }

  public void accumulate(String strValue) throws Exception {
    double number = 0;
    boolean isNotNull = true;

    //将字符串类型转换为数字类型double
    if( strValue == null || strValue.trim().length() == 0 )
      isNotNull =false;
    else if( type == TYPE_SUM ||
             type == TYPE_AVG ||
             type == TYPE_MAX ||
             type == TYPE_MIN ) {
      // Only the numeric types parse the value. A non-numeric string such as "abc" throws
      // NumberFormatException out of accumulate, while COUNT and COUNTING accept any non-blank
      // text.
      number = Double.parseDouble( strValue );
    }

    //根据不同function进行处理
    switch (type) {
      case TYPE_SUM:
        this.sum += number;
        break;
      case TYPE_AVG:
        // With countNulls set, a blank value adds 0 to sum and still raises count. For example,
        // the values "4" and "" give 4/2 = 2.0 instead of 4.0.
        if( isNotNull || this.countNulls ) {
          this.sum += number;
          this.count++;
        }
        break;
      case TYPE_COUNT:
        if( isNotNull || this.countNulls )
          this.count++;
        break;
      case TYPE_MAX:
        // With countNulls set, a blank value takes part as 0, so the values "-5" and "" give a max
        // of 0.0.
        if( isNotNull || this.countNulls )
          this.max = (this.max > number) ? this.max : number;
        break;
      case TYPE_MIN:
        if( isNotNull || this.countNulls )
          this.min = (this.min < number) ? this.min : number;
        break;
      case TYPE_COUNTING:
        if( isNotNull || this.countNulls )
          this.count++;
        break;
      default:
    }
  }

  public Object execute() {
    //将结算结果转换为字符串..
    String ret = null;

    //依照不同进行
    switch (type) {
      case TYPE_SUM :
        ret = Double.toString(sum);
        break;
      case TYPE_AVG :
        // This is double division, so with no values counted 0.0/0 yields "NaN".
        ret = Double.toString(sum / count);
        break;
      case TYPE_COUNT :
        ret = Integer.toString(count);
        break;
      case TYPE_MAX :
        ret = Double.toString(max);
        break;
      case TYPE_MIN :
        ret = Double.toString(min);
        break;
      case TYPE_COUNTING :
        ret = Integer.toString(count);
        break;
      default :
    }

    return ret;
  }

  public String getValue() {
    return (String)execute();
  }

  public int getType(){
    return type;
  }

  public PathField getContext3(){
    return context3;
  }

  public boolean isCountNulls(){
    return countNulls;
  }

  public int getCount() {
    return count;
  }

  /**
   * Returns the upper-case label for the type code, or null when the code is outside 0 to 5.
   */
  public String getName() {
    String ret = null;
    switch( type ) {
      case TYPE_SUM :
        ret = "SUM";
        break;
      case TYPE_AVG :
        ret = "AVG";
        break;
      case TYPE_COUNT :
        ret = "COUNT";
        break;
      case TYPE_MAX :
        ret = "MAX";
        break;
      case TYPE_MIN :
        ret = "MIN";
        break;
      case TYPE_COUNTING :
        ret = "COUNTING";
        break;
    }
    return ret;
  }

}
