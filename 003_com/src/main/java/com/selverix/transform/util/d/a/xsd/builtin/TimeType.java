/*
 * Singleton for time, with facet rules from OrderedFacetType; the private constructor allows no
 * other instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.OrderedFacetType;

public class TimeType extends OrderedFacetType
{
    private TimeType()
    {
        super("time");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final TimeType TIME = new TimeType();
}
