/*
 * A javax.xml.transform Source that carries an arbitrary Java object, plus an optional system id,
 * in mutable fields.
 */
package com.selverix.transform;

import javax.xml.transform.Source;

public class ObjectSource implements Source
{
	private Object value;
	private String systemId;
	public void setSystemId(String systemid)
	{
		systemId = systemid;
	}
	public String getSystemId()
	{
		return systemId;
	}
	public void setValue(Object value)
	{
		this.value = value;
	}
	public Object getValue()
	{
		return value;
	}
}
