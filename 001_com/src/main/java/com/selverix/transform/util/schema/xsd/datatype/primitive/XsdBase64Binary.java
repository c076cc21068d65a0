/*
 * Holds the only base64Binary instance, made by a private constructor; its behavior is inherited
 * from XsdBinaryBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdBinaryBase;

public class XsdBase64Binary extends XsdBinaryBase {
   public static final XsdBase64Binary theInstance = new XsdBase64Binary();

   private XsdBase64Binary() {
      super("base64Binary");
   }
}
