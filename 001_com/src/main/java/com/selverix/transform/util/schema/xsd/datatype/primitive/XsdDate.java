/*
 * Holds the only date instance, made by a private constructor; behavior is inherited from
 * XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdDate extends XsdDateTimeBase {
   public static final XsdDate theInstance = new XsdDate();

   private XsdDate() {
      super("date");
   }
}
