/*
 * Base for built-in types with ordered values, whose checkFacet allows pattern, enumeration and
 * the four min/max bounds.
 */
package com.selverix.transform.util.d.a.xsd;

import com.selverix.transform.util.schema.types.BuiltinType;

public abstract class OrderedFacetType extends BuiltinType
{
    protected OrderedFacetType(String name)
    {
        super(name);
    }

    /**
     * Final, so subclasses cannot widen this list; any other name, e.g. "length", gets -2.
     */
    public final int checkFacet(String facetName)
    {
        return (facetName.equals("pattern")
            || facetName.equals("enumeration")
            || facetName.equals("maxInclusive")
            || facetName.equals("maxExclusive")
            || facetName.equals("minInclusive")
            || facetName.equals("minExclusive")) ? 0 : -2;
    }
}
