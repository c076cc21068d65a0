/*
 * Singleton for gMonthDay; all facet checks come from OrderedFacetType, and the private
 * constructor allows no other instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class GMonthDayType extends OrderedFacetType
{
    private GMonthDayType()
    {
        super("gMonthDay");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final GMonthDayType G_MONTH_DAY = new GMonthDayType();
}
