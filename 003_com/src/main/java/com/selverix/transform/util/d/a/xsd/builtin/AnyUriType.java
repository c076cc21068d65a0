/*
 * Singleton for anyURI, built through a private constructor. Its checkFacet accepts exactly the
 * facets LengthFacetType accepts, but the class extends BuiltinType directly, so it is not a
 * LengthFacetType instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.schema.types.BuiltinType;

public class AnyUriType extends BuiltinType
{
    private AnyUriType()
    {
        super("anyURI");
    }

    public final int checkFacet(String facetName)
    {
        return (facetName.equals("length")
            || facetName.equals("minLength")
            || facetName.equals("maxLength")
            || facetName.equals("pattern")
            || facetName.equals("enumeration")) ? 0 : -2;
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final AnyUriType ANY_URI = new AnyUriType();
}
