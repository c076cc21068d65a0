/*
 * Concrete, instantiable form of ScanForParmHandler that adds no behaviour of its own.
 */
package com.selverix.transform.util.edi.parm;

public class ScanForParm extends ScanForParmHandler {
  public ScanForParm() {
    super();
  }
}
