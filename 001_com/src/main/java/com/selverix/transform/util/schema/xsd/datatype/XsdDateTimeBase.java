/*
 * Shared base for built-in date and time types that passes the name to XsdBuildInType and fixes,
 * as final, their accepted facets: pattern, enumeration and the four min and max bounds, with no
 * length facets.
 */
package com.selverix.transform.util.schema.xsd.datatype;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;

public abstract class XsdDateTimeBase extends XsdBuildInType
{
  protected XsdDateTimeBase(String name)
  {
    super(name);
  }

  // 0: facet is applicable, -2: facet is not allowed
  public final int isFacetApplicable(String facet)
  {
    return (facet.equals("pattern")) ? 0 :
           (facet.equals("enumeration")) ? 0 :
           (facet.equals("maxInclusive")) ? 0 :
           (facet.equals("maxExclusive")) ? 0 :
           (facet.equals("minInclusive")) ? 0 :
           (facet.equals("minExclusive")) ? 0 :
                     -2;
  }

}
