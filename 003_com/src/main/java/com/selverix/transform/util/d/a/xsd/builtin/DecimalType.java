/*
 * Built-in decimal type: checkFacet accepts the two digit-count facets, pattern, enumeration,
 * whiteSpace and the four bounds with 0, and returns -2 for anything else. The literal is the
 * receiver of equals, so a null facet name gets -2 rather than an exception. The protected
 * constructor lets subclasses choose name and whitespace mode; DECIMAL passes PRESERVE.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.schema.types.BuiltinType;
import com.selverix.transform.util.d.a.xsd.WhiteSpaceProcessor;

public class DecimalType extends BuiltinType
{
    protected DecimalType(String name, WhiteSpaceProcessor whiteSpaceProcessor)
    {
        super(name, whiteSpaceProcessor);
    }

    public final int checkFacet(String facetName)
    {
        return ("totalDigits".equals(facetName)
            || "fractionDigits".equals(facetName)
            || "pattern".equals(facetName)
            || "enumeration".equals(facetName)
            || "whiteSpace".equals(facetName)
            || "maxInclusive".equals(facetName)
            || "minInclusive".equals(facetName)
            || "maxExclusive".equals(facetName)
            || "minExclusive".equals(facetName)) ? 0 : -2;
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final DecimalType DECIMAL = new DecimalType("decimal", WhiteSpaceProcessor.PRESERVE);
}
