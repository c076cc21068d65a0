package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;
import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;

public class XsdDecimal extends XsdBuildInType {
   public static final XsdDecimal theInstance = new XsdDecimal("decimal", WhiteSpaceProcessor.thePreserve);

   /**
    * Protected so integer subtypes can reuse it with their own name.
    */
   protected XsdDecimal(String typeName, WhiteSpaceProcessor whiteSpaceProcessor) {
      super(typeName, whiteSpaceProcessor);
   }

   // Returns 0 if the facet applies to this type, -2 otherwise.
   public final int isFacetApplicable(String facetName) {
      // The literal-first equals makes a null facetName return -2 instead of throwing. length,
      // maxLength and minLength are absent, so they return -2.
      return !"totalDigits".equals(facetName) && !"fractionDigits".equals(facetName) && !"pattern".equals(facetName) && !"enumeration".equals(facetName) && !"whiteSpace".equals(facetName) && !"maxInclusive".equals(facetName) && !"minInclusive".equals(facetName) && !"maxExclusive".equals(facetName) && !"minExclusive".equals(facetName) ? -2 : 0;
   }
}
