/*
 * Holds the only hexBinary instance, made by a private constructor; behavior is inherited from
 * XsdBinaryBase.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdBinaryBase;

public class XsdHexBinary extends XsdBinaryBase {
   public static final XsdHexBinary theInstance = new XsdHexBinary();

   private XsdHexBinary() {
      super("hexBinary");
   }
}
