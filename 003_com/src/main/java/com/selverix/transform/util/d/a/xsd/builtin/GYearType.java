/*
 * Singleton for gYear, with facet rules from OrderedFacetType; the private constructor allows no
 * other instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class GYearType extends OrderedFacetType
{
    private GYearType()
    {
        super("gYear");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final GYearType G_YEAR = new GYearType();
}
