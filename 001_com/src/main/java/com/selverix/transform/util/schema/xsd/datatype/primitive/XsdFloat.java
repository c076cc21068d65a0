/*
 * Holds the only float instance, made by a private constructor; behavior is inherited from
 * XsdFloatingNumber.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdFloatingNumber;

public class XsdFloat extends XsdFloatingNumber {
   public static final XsdFloat theInstance = new XsdFloat();

   private XsdFloat() {
      super("float");
   }
}
