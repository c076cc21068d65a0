/*
 * Singleton for double; its facet rules come entirely from NumericFacetType, and no other instance
 * can be made.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.NumericFacetType;

public class DoubleType extends NumericFacetType
{
    private DoubleType()
    {
        super("double");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final DoubleType DOUBLE = new DoubleType();
}
