package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;

public class XsdBoolean extends XsdBuildInType {
   public static final XsdBoolean theInstance = new XsdBoolean();

   private XsdBoolean() {
      super("boolean");
   }

   // Returns 0 if the facet applies to this type, -2 otherwise.
   public int isFacetApplicable(String facetName) {
      // Only pattern returns 0. A null facetName throws NullPointerException rather than returning
      // -2.
      return !facetName.equals("pattern") ? -2 : 0;
   }
}
