/*
 * Describes the Ack997Handler parameter object to callers working through IParmInfo: a fixed name,
 * an empty description and the list of its six property descriptors.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Describes the properties of the Ack997Handler parameter object.
 */
public class Ack997HandlerParmInfo implements IParmInfo {
  private final static String m_name = "com.selverix.transform.util.edi.parm.Ack997Handler";
  private final static String m_description = "";
  /**
   * These are the same PropertyInfo constants the handler's items use, in the handler's
   * declaration order, so both views describe identical properties.
   */
  private final static PropertyInfo[] m_properties = new PropertyInfo[] {
     Ack997HandlerParmHandler.PROPERTY_INFO_MessageService,
     Ack997HandlerParmHandler.PROPERTY_INFO_IncomingAckVersion,
     Ack997HandlerParmHandler.PROPERTY_INFO_SegmentSeparator,
     Ack997HandlerParmHandler.PROPERTY_INFO_ElementSeparator,
     Ack997HandlerParmHandler.PROPERTY_INFO_ComponentSeparator,
     Ack997HandlerParmHandler.PROPERTY_INFO_EscapeCharacter
   };

   public String getDescription() { return m_description; }
   public String getName() { return m_name; }
   public PropertyInfo[] getProperties() { return m_properties; }
}
