/*
 * Defines the NOTATION type, shared as theInstance with the preserve whitespace processor; the
 * protected constructor lets subclasses reuse it under another name or processor.
 */
package com.selverix.transform.util.schema.xsd.datatype.primitive;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;
import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;

public class XsdNotation extends XsdBuildInType {
   public static final XsdNotation theInstance = new XsdNotation("NOTATION", WhiteSpaceProcessor.thePreserve);

   protected XsdNotation(String typeName, WhiteSpaceProcessor whiteSpaceProcessor) {
      super(typeName, whiteSpaceProcessor);
   }

   // Returns 0 if the facet applies to this type, -2 otherwise.
   public final int isFacetApplicable(String facetName) {
      // The same six facets as XsdString give 0; being final, this answer holds for subclasses,
      // and a null name throws NullPointerException.
      return !facetName.equals("pattern") && !facetName.equals("enumeration") && !facetName.equals("whiteSpace") && !facetName.equals("length") && !facetName.equals("maxLength") && !facetName.equals("minLength") ? -2 : 0;
   }
}
