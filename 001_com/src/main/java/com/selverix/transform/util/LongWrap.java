package com.selverix.transform.util;

/**
* A long wrapper.  Used to wrap a long value for cases such as
* passing a value through a parameter list by reference.
*/
public class LongWrap {
  // ============================================================
  // Member Data
  // ============================================================
  /**
  * The wrapped value.
  */
  public long value;

  // ============================================================
  // Constructors
  // ============================================================
  /**
  * Sets the wrapped value.
  *
  * @param value    the value to set into the object.
  */
  public LongWrap(long value) {
    // A callee writes value and the caller reads it after the call returns, giving an output
    // parameter.
    this.value = value;
  }
}
