/*
 * Singleton for gMonth; facet rules come from OrderedFacetType, and the private constructor allows
 * no other instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class GMonthType extends OrderedFacetType
{
    private GMonthType()
    {
        super("gMonth");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final GMonthType G_MONTH = new GMonthType();
}
