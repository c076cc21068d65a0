/*
 * Holds the only gDay instance, made by a private constructor; behavior is inherited from
 * XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdGDay extends XsdDateTimeBase {
   public static final XsdGDay theInstance = new XsdGDay();

   private XsdGDay() {
      super("gDay");
   }
}
