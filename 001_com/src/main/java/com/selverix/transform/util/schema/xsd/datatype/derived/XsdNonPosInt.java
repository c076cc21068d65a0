/*
 * Provides a shared "nonPositiveInteger" instance built on XsdInteger with the preserve whitespace
 * processor; facet answers are decimal's, so "length" gives -2.
 */
package com.selverix.transform.util.schema.xsd.datatype.derived;

import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;

public class XsdNonPosInt extends XsdInteger {
   public static final XsdNonPosInt theInstance = new XsdNonPosInt("nonPositiveInteger", WhiteSpaceProcessor.thePreserve);

   protected XsdNonPosInt(String typeName, WhiteSpaceProcessor whiteSpaceProcessor) {
      super(typeName, whiteSpaceProcessor);
   }
}
