/*
 * Provides a shared "nonNegativeInteger" instance built on XsdInteger, so facet queries answer as
 * for decimal; for example "totalDigits" gives 0.
 */
package com.selverix.transform.util.schema.xsd.datatype.derived;

import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;

public class XsdNonNegInt extends XsdInteger {
   public static final XsdNonNegInt theInstance = new XsdNonNegInt("nonNegativeInteger", WhiteSpaceProcessor.thePreserve);

   protected XsdNonNegInt(String typeName, WhiteSpaceProcessor whiteSpaceProcessor) {
      super(typeName, whiteSpaceProcessor);
   }
}
