/*
 * Singleton for base64Binary; facet rules come from LengthFacetType, and the private constructor
 * keeps BASE64_BINARY the only instance.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.d.a.xsd.LengthFacetType;

public class Base64BinaryType extends LengthFacetType
{
    public static final Base64BinaryType BASE64_BINARY = new Base64BinaryType();

    private Base64BinaryType()
    {
        super("base64Binary");
    }
}
