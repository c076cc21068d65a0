/*
 * Defines the string type, shared as theInstance named "string" with the preserve whitespace
 * processor; the protected constructor lets subclasses supply another name and processor.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;
import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;

public class XsdString extends XsdBuildInType {
   public static final XsdString theInstance = new XsdString("string", WhiteSpaceProcessor.thePreserve);

   protected XsdString(String typeName, WhiteSpaceProcessor whiteSpaceProcessor) {
      super(typeName, whiteSpaceProcessor);
   }

   // Returns 0 if the facet applies to this type, -2 otherwise.
   public final int isFacetApplicable(String facetName) {
      // Being final, this six-facet answer holds for every subclass; numeric facets such as
      // "maxInclusive" give -2, and null throws NullPointerException.
      return !facetName.equals("pattern") && !facetName.equals("enumeration") && !facetName.equals("whiteSpace") && !facetName.equals("length") && !facetName.equals("maxLength") && !facetName.equals("minLength") ? -2 : 0;
   }
}
