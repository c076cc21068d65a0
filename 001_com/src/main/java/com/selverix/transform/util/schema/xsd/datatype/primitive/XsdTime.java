/*
 * Holds the only time instance, made by a private constructor; behavior is inherited from
 * XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdTime extends XsdDateTimeBase {
   public static final XsdTime theInstance = new XsdTime();

   private XsdTime() {
      super("time");
   }
}
