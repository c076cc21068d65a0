/*
 * Defines the shared "integer" instance with the preserve whitespace processor; facet answers come
 * from XsdDecimal, whose isFacetApplicable is final, so subclasses cannot change them.
 */
package com.selverix.transform.util.schema.xsd.datatype.derived;

import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdDecimal;

public class XsdInteger extends XsdDecimal {
   public static final XsdInteger theInstance = new XsdInteger("integer", WhiteSpaceProcessor.thePreserve);

   protected XsdInteger(String typeName, WhiteSpaceProcessor whiteSpaceProcessor) {
      super(typeName, whiteSpaceProcessor);
   }
}
