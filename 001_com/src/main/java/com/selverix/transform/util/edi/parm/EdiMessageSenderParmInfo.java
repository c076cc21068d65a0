/*
 * Describes this handler's parameter set to the framework through IParmInfo: a fixed name, an
 * empty description, and the six property-info constants owned by EdiMessageSenderParmHandler.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class EdiMessageSenderParmInfo
    implements IParmInfo
{
    //constants
    private static final String m_name = "com.selverix.transform.util.edi.parm.EdiMessageSender";
    private static final String m_description = "";

    /**
     * @see com.selverix.d2e.parm.IParmInfo
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * @see com.selverix.d2e.parm.IParmInfo
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Listed in the same order as the handler declares, writes and reports them.
     */
    private static final PropertyInfo[] m_properties = {
        EdiMessageSenderParmHandler.PROPERTY_INFO_MessageServiceInstance
        , EdiMessageSenderParmHandler.PROPERTY_INFO_IncomingAckVersion
        , EdiMessageSenderParmHandler.PROPERTY_INFO_SegmentSeparator
        , EdiMessageSenderParmHandler.PROPERTY_INFO_ElementSeparator
        , EdiMessageSenderParmHandler.PROPERTY_INFO_ComponentSeparator
        , EdiMessageSenderParmHandler.PROPERTY_INFO_EscapeCharacter
    };

    /**
     * Returns the same static array on every call, so all callers share one instance.
     */
    public PropertyInfo[] getProperties()
    {
        return m_properties;
    }

}
