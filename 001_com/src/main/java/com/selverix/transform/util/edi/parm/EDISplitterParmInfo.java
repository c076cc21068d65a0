/*
 * Describes the EDISplitter parameter module to the parm framework through IParmInfo: a fixed
 * module name, a one-sentence description and ten property descriptors. The descriptors are static
 * fields of EDISplitterParmHandler, listed in a set order. Each getter returns a static value, so
 * every instance reports the same data.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Parm info class.
 * Module: com/selverix/transform/util/edi/parm/EDISplitter
 */

public class EDISplitterParmInfo implements IParmInfo 
{
	// Part information
	private static final String m_name = "com.selverix.transform.util.edi.parm.EDISplitter";
	private static final String m_description = "Will parse EDI files and create the associated 997 Acknowledgements that go along with them";

	// Property descriptions
    private static final PropertyInfo[] m_properties = 
    {
 		EDISplitterParmHandler.PROPERTY_INFO_SegmentSeparator,
 		EDISplitterParmHandler.PROPERTY_INFO_ElementSeparator,
 		EDISplitterParmHandler.PROPERTY_INFO_ComponentSeparator,
 		EDISplitterParmHandler.PROPERTY_INFO_EscapeCharacter,
 		EDISplitterParmHandler.PROPERTY_INFO_CreateAck,
 		EDISplitterParmHandler.PROPERTY_INFO_DirsToScanForDictionaries,
 		EDISplitterParmHandler.PROPERTY_INFO_AckVersionToCreate,
 		EDISplitterParmHandler.PROPERTY_INFO_RejectDataValidationErrors,
 		EDISplitterParmHandler.PROPERTY_INFO_GroupAck,
 		EDISplitterParmHandler.PROPERTY_INFO_GroupTransactions
 	};
    
	public String getDescription()
	{
		return m_description;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the shared static array itself, so a caller that replaces an element changes what
	 * every later call sees.
	 */
	public PropertyInfo[] getProperties()
	{
		return m_properties;
	}
}
