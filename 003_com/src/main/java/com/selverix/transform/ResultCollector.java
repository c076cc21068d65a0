/*
 * A StreamResult that also gathers result objects in insertion order; getResult throws
 * IndexOutOfBoundsException for an index outside zero to getResultCount minus one.
 */
package com.selverix.transform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamResult;

public class ResultCollector extends StreamResult
{
	public ResultCollector()
	{
		super();
	}
	public ResultCollector(File f)
	{
		super(f);
	}
	public ResultCollector(String systemId)
	{
		super(systemId);
	}
	List results = new ArrayList();
	public void addResult(Object result)
	{
		results.add(result);
	}
	public int getResultCount()
	{
		return results.size();
	}
	public Object getResult(int index) throws IndexOutOfBoundsException
	{
		return results.get(index);
	}
}
