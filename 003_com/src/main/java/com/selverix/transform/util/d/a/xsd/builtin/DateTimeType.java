/*
 * Singleton for dateTime; all facet checks come from OrderedFacetType, and the private constructor
 * keeps DATE_TIME the only instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class DateTimeType extends OrderedFacetType
{
    private DateTimeType()
    {
        super("dateTime");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final DateTimeType DATE_TIME = new DateTimeType();
}
