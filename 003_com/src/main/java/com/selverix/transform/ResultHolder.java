/*
 * A Result that stores an output object and an XML string in mutable fields; setSystemId discards
 * its argument, and getSystemId returns a constant.
 */
package com.selverix.transform;

import javax.xml.transform.Result;

public class ResultHolder implements Result
{
	private Object value;
	private String xml;
	public void setSystemId(String systemid)
	{
	}
	public String getSystemId()
	{
		return "";
	}
	public void setValue(Object value)
	{
		this.value = value;
	}
	public Object getValue()
	{
		return value;
	}
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
}
