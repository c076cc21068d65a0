/*
 * Built-in string type with the same facet list as NotationType: pattern, enumeration, whiteSpace
 * and the length facets give 0, anything else -2. The protected constructor lets derived string
 * types set their own name and whitespace mode; STRING is built with PRESERVE.
 */
package com.selverix.transform.util.d.a.xsd.builtin;

import com.selverix.transform.util.schema.types.BuiltinType;
import com.selverix.transform.util.d.a.xsd.WhiteSpaceProcessor;

public class StringType extends BuiltinType
{
    protected StringType(String name, WhiteSpaceProcessor whiteSpaceProcessor)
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
    public static final StringType STRING = new StringType("string", WhiteSpaceProcessor.PRESERVE);
}
