/*
 * Singleton for NOTATION. checkFacet allows pattern, enumeration, whiteSpace and the three length
 * facets with 0, and returns -2 for anything else, such as "maxInclusive"; it is final, so a
 * subclass made through the protected constructor keeps exactly this list.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.schema.types.BuiltinType;
import com.selverix.transform.util.d.a.xsd.WhiteSpaceProcessor;

public class NotationType extends BuiltinType
{
    /**
     * Protected so a subclass can pass another whitespace mode; NOTATION itself uses COLLAPSE.
     */
    protected NotationType(String name, WhiteSpaceProcessor whiteSpaceProcessor)
    {
        super(name, whiteSpaceProcessor);
    }

    public final int checkFacet(String facetName)
    {
        return (facetName.equals("pattern")
            || facetName.equals("enumeration")
            || facetName.equals("whiteSpace")
            || facetName.equals("length")
            || facetName.equals("maxLength")
            || facetName.equals("minLength")) ? 0 : -2;
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    public static final NotationType NOTATION = new NotationType("NOTATION", WhiteSpaceProcessor.COLLAPSE);
}
