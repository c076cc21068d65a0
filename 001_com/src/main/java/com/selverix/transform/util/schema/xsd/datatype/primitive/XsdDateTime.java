/*
 * Holds the only dateTime instance, made by a private constructor; behavior is inherited from
 * XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdDateTime extends XsdDateTimeBase {
   public static final XsdDateTime theInstance = new XsdDateTime();

   private XsdDateTime() {
      super("dateTime");
   }
}
