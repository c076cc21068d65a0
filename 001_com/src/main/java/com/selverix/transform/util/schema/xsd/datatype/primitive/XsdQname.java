/*
 * Holds the only QName instance; the private constructor leaves theInstance as the sole object.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;

public class XsdQname extends XsdBuildInType {
   public static final XsdQname theInstance = new XsdQname();

   private XsdQname() {
      super("QName");
   }

   // Returns 0 if the facet applies to this type, -2 otherwise.
   public final int isFacetApplicable(String facetName) {
      // Unlike XsdNotation, "whiteSpace" gives -2 here; a null facetName throws
      // NullPointerException.
      return !facetName.equals("pattern") && !facetName.equals("enumeration") && !facetName.equals("length") && !facetName.equals("maxLength") && !facetName.equals("minLength") ? -2 : 0;
   }
}
