package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;

public final class XsdDuration extends XsdBuildInType {
   public static final XsdDuration theInstance = new XsdDuration();

   private XsdDuration() {
      super("duration");
   }

   // Returns 0 if the facet applies to this type, -2 otherwise.
   public final int isFacetApplicable(String facetName) {
      // Only pattern, enumeration, whiteSpace and the four inclusive and exclusive bounds return 0. A null
      // facetName throws NullPointerException.
      return !facetName.equals("pattern") && !facetName.equals("enumeration") && !facetName.equals("whiteSpace") && !facetName.equals("maxInclusive") && !facetName.equals("maxExclusive") && !facetName.equals("minInclusive") && !facetName.equals("minExclusive") ? -2 : 0;
   }
}
