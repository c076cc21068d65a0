/*
 * Holds the only anyURI instance; the private constructor leaves theInstance as the sole object.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;

public class XsdAnyURI extends XsdBuildInType {
   public static final XsdAnyURI theInstance = new XsdAnyURI();

   private XsdAnyURI() {
      super("anyURI");
   }

   // Returns 0 if the facet applies to this type, -2 otherwise.
   public final int isFacetApplicable(String facetName) {
      // The five length, pattern and enumeration names give 0; "whiteSpace" gives -2, and a null
      // facetName throws NullPointerException.
      return !facetName.equals("length") && !facetName.equals("minLength") && !facetName.equals("maxLength") && !facetName.equals("pattern") && !facetName.equals("enumeration") ? -2 : 0;
   }
}
