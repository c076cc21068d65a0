/*
 * Holds the only gMonthDay instance, made by a private constructor; all its behavior is inherited
 * from XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdGMonthDay extends XsdDateTimeBase {
   public static final XsdGMonthDay theInstance = new XsdGMonthDay();

   private XsdGMonthDay() {
      super("gMonthDay");
   }
}
