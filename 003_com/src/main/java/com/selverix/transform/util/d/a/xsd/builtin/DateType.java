/*
 * Singleton for date, with facet rules inherited from OrderedFacetType; the private constructor
 * allows no other instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class DateType extends OrderedFacetType
{
    private DateType()
    {
        super("date");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final DateType DATE = new DateType();
}
