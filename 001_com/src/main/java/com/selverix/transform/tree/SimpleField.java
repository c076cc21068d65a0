package com.selverix.transform.tree;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.TransformRegistry;

/**
 * a plain field holding a string value and the environment it runs in
 */

public class SimpleField {
  protected String value = null;

  /**
   * tells whether a value has been set on this field
   */
  protected boolean isNewValue;

  protected TransformRegistry runningEnv = null;

  public SimpleField() {
    isNewValue = false;
  }

  public String getValue() throws TransformException { return value; }

  /**
   * Any call, even with null, marks the field as holding a new value, which toString shows with
   * the "newValue:" prefix.
   */
  public void setValue( String value ) {
    this.value = value;
    isNewValue = true;
  }
  
  public boolean isNewValue() { return isNewValue; }
  
  public void setRunningEnv(TransformRegistry registry) { runningEnv = registry; }
  public TransformRegistry getRunningEnv() { return runningEnv; }

  public String toString() {
  	String rc = value;
  	if(rc == null) rc = "null";
    if( isNewValue ) {
      return "newValue:" + rc;
    } 
    return rc;
  }
  
  /**
   * The raw value, possibly null, without the prefix.
   */
  public String dump() { return value; }
}
