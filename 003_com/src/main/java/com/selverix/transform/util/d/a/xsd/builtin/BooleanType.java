/*
 * Singleton for boolean; pattern is the only facet accepted, so even enumeration or whiteSpace
 * returns -2.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.schema.types.BuiltinType;

public class BooleanType extends BuiltinType
{
    private BooleanType()
    {
        super("boolean");
    }

    public int checkFacet(String facetName)
    {
        return (facetName.equals("pattern")) ? 0 : -2;
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final BooleanType BOOLEAN = new BooleanType();
}
