/*
 * Holds the only gYear instance, made by a private constructor; behavior is inherited from
 * XsdDateTimeBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdDateTimeBase;

public class XsdGYear extends XsdDateTimeBase {
   public static final XsdGYear theInstance = new XsdGYear();

   private XsdGYear() {
      super("gYear");
   }
}
