/*
 * Base for built-in types limited to the length, minLength, maxLength, pattern and enumeration
 * facets.
 */
package com.selverix.transform.util.d.a.xsd;

import com.selverix.transform.util.schema.types.BuiltinType;

public abstract class LengthFacetType extends BuiltinType
{
    protected LengthFacetType(String name)
    {
        super(name);
    }

    /**
     * Returns 0 when allowed and -2 otherwise; names match case-sensitively.
     */
    public final int checkFacet(String facetName)
    {
        return (facetName.equals("length")
            || facetName.equals("maxLength")
            || facetName.equals("minLength")
            || facetName.equals("pattern")
            || facetName.equals("enumeration")) ? 0 : -2;
    }
}
