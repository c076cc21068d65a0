package com.selverix.transform.util.d.a.xsd;

import com.selverix.transform.util.schema.types.BuiltinType;

/**
 * Base for float and double: pattern, enumeration and the four bound facets are allowed; length
 * and digit facets are not.
 */
public abstract class NumericFacetType extends BuiltinType
{
    protected NumericFacetType(String name)
    {
        // 仅用于 FloatType, DoubleType 两个类中
        super(name);
    }

    /**
     * True only for ASCII digits, '+', '-' and '.'.
     */
    protected static boolean isNumericChar(char ch)
    {
        if ('0' <= ch && ch <= '9')
        {
            return true;
        }

        return (ch == '+') || (ch == '-') || (ch == '.');
    }

    /**
     * Returns 0 when the facet is allowed and -2 otherwise; names match case-sensitively, and a
     * null name throws.
     */
    public final int checkFacet(String facetName)
    {
        return (facetName.equals("pattern")
            || facetName.equals("enumeration")
            || facetName.equals("maxInclusive")
            || facetName.equals("minInclusive")
            || facetName.equals("maxExclusive")
            || facetName.equals("minExclusive")) ? 0 : -2;
    }
}
