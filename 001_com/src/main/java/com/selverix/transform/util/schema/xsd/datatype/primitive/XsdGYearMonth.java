/*
 * Holds the only gYearMonth instance, made by a private constructor; all its behavior is inherited
 * from XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdGYearMonth extends XsdDateTimeBase {
   public static final XsdGYearMonth theInstance = new XsdGYearMonth();

   private XsdGYearMonth() {
      super("gYearMonth");
   }
}
