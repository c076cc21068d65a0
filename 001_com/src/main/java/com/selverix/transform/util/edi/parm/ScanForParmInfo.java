/*
 * Describes the ScanFor parameter set with a fixed name, an empty description, and the Dir,
 * Filter, NewExtBefore and NewExtAfter descriptors taken from ScanForParmHandler. The three
 * boolean descriptors defined there are not listed.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class ScanForParmInfo implements IParmInfo {
  private static final String m_name = "com.selverix.transform.util.edi.parm.ScanFor";
  private static final String m_description = "";
  private static final PropertyInfo[] m_properties = { ScanForParmHandler.PROPERTY_INFO_Dir, ScanForParmHandler.PROPERTY_INFO_Filter, ScanForParmHandler.PROPERTY_INFO_NewExtBefore, ScanForParmHandler.PROPERTY_INFO_NewExtAfter };

  public String getName()
  {
    return "com.selverix.transform.util.edi.parm.ScanFor";
  }

  public String getDescription() {
    return "";
  }

  public PropertyInfo[] getProperties() {
    return m_properties;
  }
}
