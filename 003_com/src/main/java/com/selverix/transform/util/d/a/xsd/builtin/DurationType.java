/*
 * Singleton for duration, created once through the private constructor. checkFacet answers 0 for
 * an allowed facet and -2 otherwise, e.g. "whiteSpace" gives 0 but "length" or "totalDigits" gives
 * -2; matching is case-sensitive.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.schema.types.BuiltinType;

/**
 * Final singleton that allows the facets of OrderedFacetType and whiteSpace, and extends
 * BuiltinType directly.
 */
public final class DurationType extends BuiltinType
{
    private DurationType()
    {
        super("duration");
    }

    public final int checkFacet(String facetName)
    {
        return (facetName.equals("pattern")
            || facetName.equals("enumeration")
            || facetName.equals("whiteSpace")
            || facetName.equals("maxInclusive")
            || facetName.equals("maxExclusive")
            || facetName.equals("minInclusive")
            || facetName.equals("minExclusive")) ? 0 : -2;
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final DurationType DURATION = new DurationType();
}
