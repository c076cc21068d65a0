/*
 * Singleton for float; facet rules come from NumericFacetType, and no other instance can be made.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.NumericFacetType;

public class FloatType extends NumericFacetType
{
    private FloatType()
    {
        super("float");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final FloatType FLOAT = new FloatType();
}
