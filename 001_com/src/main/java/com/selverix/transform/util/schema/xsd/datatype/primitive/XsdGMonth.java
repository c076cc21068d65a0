/*
 * Holds the only gMonth instance, made by a private constructor; behavior is inherited from
 * XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdGMonth extends XsdDateTimeBase {
   public static final XsdGMonth theInstance = new XsdGMonth();

   private XsdGMonth() {
      super("gMonth");
   }
}
