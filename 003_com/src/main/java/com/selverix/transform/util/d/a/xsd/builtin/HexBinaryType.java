/*
 * Singleton for hexBinary; its facet rules come from LengthFacetType, and the private constructor
 * keeps HEX_BINARY the only instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.LengthFacetType;

public class HexBinaryType extends LengthFacetType
{
    private HexBinaryType()
    {
        super("hexBinary");
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final HexBinaryType HEX_BINARY = new HexBinaryType();
}
