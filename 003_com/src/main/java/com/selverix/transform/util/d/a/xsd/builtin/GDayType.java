/*
 * Singleton for gDay, with facet rules from OrderedFacetType; the private constructor allows no
 * other instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class GDayType extends OrderedFacetType
{
    private GDayType()
    {
        super("gDay");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final GDayType G_DAY = new GDayType();
}
