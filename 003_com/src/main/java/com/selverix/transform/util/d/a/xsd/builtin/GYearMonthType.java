/*
 * Singleton for gYearMonth; all facet checks come from OrderedFacetType, and the private
 * constructor allows no other instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class GYearMonthType extends OrderedFacetType
{
    private GYearMonthType()
    {
        super("gYearMonth");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final GYearMonthType G_YEAR_MONTH = new GYearMonthType();
}
