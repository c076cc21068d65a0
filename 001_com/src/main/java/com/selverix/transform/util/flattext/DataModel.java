package com.selverix.transform.util.flattext;

import com.selverix.transform.dictionary.BaseSefItem;
import com.selverix.transform.util.MsgHelper;

/**
 * A base data model. All dictionary definition component will extend from
 * this model. 
 */
public class DataModel extends BaseSefItem
{
	/**
	 * Name of this field
	 */
	protected String m_name;
	
	/**
	 * Value of this field
	 */
	protected String m_value;
	
	/**
	 * XPath for this field reside 
	 */
	protected String m_xpath;
	
	/**
	 * Constructor assign the name field
	 * 
	 * @param aName
	 * 			name of this field
	 * @throws InvalidDictionaryException
	 */
	public DataModel(String aName) throws InvalidDictionaryException
	{
		// A null or empty name is rejected before anything is assigned, so a constructed model
		// always has a non-empty name.
		if (aName == null || aName.length() == 0)
			throw new InvalidDictionaryException("ERROR", "403-0001",
					new String[]{MsgHelper.getLogMsg("403-0002")});
		else
			m_name = aName;
	}
	/**
	 * Returns the name.
	 * 
	 * @return The name
	 */
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * Returns the value.
	 * 
	 * @return The value
	 */
	public String getValue()
	{
		// Stays null until a subclass assigns it, e.g. Field.setValue.
		return m_value;
	}

	/**
	 * Get current model's xpath
	 * @return
	 */
	public String getXPath()
	{
		return m_xpath;
	}
	
	/**
	 * Set the xpath for current data model
	 * @param aXPath
	 */
	public void setXPath(String aXPath)
	{
		m_xpath = aXPath;
	}
	
	@Override
	public boolean isModified()
	{
		// Always reports unmodified.
		return false;
	}
}
