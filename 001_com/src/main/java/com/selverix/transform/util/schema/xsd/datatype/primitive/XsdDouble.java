/*
 * Holds the only double instance, made by a private constructor; behavior is inherited from
 * XsdFloatingNumber.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.datatype.XsdFloatingNumber;

public class XsdDouble extends XsdFloatingNumber {
   public static final XsdDouble theInstance = new XsdDouble();

   private XsdDouble() {
      super("double");
   }
}
