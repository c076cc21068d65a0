/*
 * Singleton for QName. Its facets are the three length facets plus pattern and enumeration; unlike
 * StringType and NotationType it rejects whiteSpace, so checkFacet("whiteSpace") returns -2.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.schema.types.BuiltinType;

public class QNameType extends BuiltinType
{
    private QNameType()
    {
        super("QName");
    }

    public final int checkFacet(String facetName)
    {
        return (facetName.equals("pattern")
            || facetName.equals("enumeration")
            || facetName.equals("length")
            || facetName.equals("maxLength")
            || facetName.equals("minLength")) ? 0 : -2;
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final QNameType QNAME = new QNameType();
}
