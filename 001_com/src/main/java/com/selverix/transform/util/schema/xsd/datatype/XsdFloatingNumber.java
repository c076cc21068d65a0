/*
 * Shared base for the floating-point built-in types, with a character test for numeric text and
 * the list of facets that apply to them.
 */
package com.selverix.transform.util.schema.xsd.datatype;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;

public abstract class XsdFloatingNumber extends XsdBuildInType
{
    protected XsdFloatingNumber(String name)
    {
        // only used by XsdFloat and XsdDouble
        super(name);
    }

    protected static boolean isNumericChar(char ch)
    {
        if ('0' <= ch && ch <= '9')
        {
            return true;
        }

        // Besides digits, only '+', '-' and '.' count, so 'e' returns false.
        return (ch == '+') || (ch == '-') || (ch == '.');
    }

    public final int isFacetApplicable(String facetName)
    {
        // Returns 0 for pattern, enumeration and the four bound facets and -2 for any other name;
        // a null name throws NullPointerException.
        return (facetName.equals("pattern")
            || facetName.equals("enumeration")
            || facetName.equals("maxInclusive")
            || facetName.equals("minInclusive")
            || facetName.equals("maxExclusive")
            || facetName.equals("minExclusive")) ? 0 : -2;
    }
}
