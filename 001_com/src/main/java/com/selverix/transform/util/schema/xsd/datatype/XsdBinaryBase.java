/*
 * Shared base for built-in binary types that passes the name to XsdBuildInType and fixes, as
 * final, which facets they accept: the length facets, pattern and enumeration.
 */
package com.selverix.transform.util.schema.xsd.datatype;

import com.selverix.transform.util.schema.xsd.XsdBuildInType;

public abstract class XsdBinaryBase extends XsdBuildInType
{
  protected XsdBinaryBase(String name)
  {
    super(name);
  }

  // 0: facet is applicable, -2: facet is not allowed
  public final int isFacetApplicable(String facet)
  {
    return (facet.equals("length")) ? 0 :
           (facet.equals("maxLength")) ? 0 :
           (facet.equals("minLength")) ? 0 :
           (facet.equals("pattern")) ? 0 :
           (facet.equals("enumeration")) ? 0 :
                     -2;
  }


}
