/* Stand-in for the job ticket of the maker's component framework (not available): what one job
 * hands its components: job variables, named input and result documents (XDoc) and the running
 * totals of input and output sizes. */
package com.selverix.framework.component;

import com.selverix.framework.exceptions.GenericRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JobTicket
{
	private final Map m_jobVars = new HashMap();

	private final Map m_inputMap = new HashMap();

	private final Map m_resultMap = new HashMap();

	private long m_inputSizeTotal = 0;

	private long m_outputSizeTotal = 0;

	public JobTicket()
	{
	}

	/**
	 * @return the job variables; changes to the map change the ticket
	 */
	public Map getAllJobVars()
	{
		return m_jobVars;
	}

	public void setJobVar(String name, String value)
	{
		m_jobVars.put(name, value);
	}

	/**
	 * @return the variable's value as text, or null when it is not set
	 */
	public String getJobVarAsString(String name)
	{
		Object value = m_jobVars.get(name);
		return value == null ? null : value.toString();
	}

	public Map getInputMap()
	{
		return m_inputMap;
	}

	public Map getResultMap()
	{
		return m_resultMap;
	}

	public void putInputMap(String name, XDoc xdoc)
	{
		m_inputMap.put(name, xdoc);
	}

	public void putResultMap(String name, XDoc xdoc)
	{
		m_resultMap.put(name, xdoc);
	}

	public XDoc getInputXDocFor(String name)
	{
		return (XDoc) m_inputMap.get(name);
	}

	public XDoc getResultXDocFor(String name)
	{
		return (XDoc) m_resultMap.get(name);
	}

	public long getInputSizeTotal()
	{
		return m_inputSizeTotal;
	}

	public void setInputSizeTotal(long inputSizeTotal)
	{
		m_inputSizeTotal = inputSizeTotal;
	}

	public long getOutputSizeTotal()
	{
		return m_outputSizeTotal;
	}

	public void setOutputSizeTotal(long outputSizeTotal)
	{
		m_outputSizeTotal = outputSizeTotal;
	}

	/**
	 * Refuses to run when an input document cannot be read.
	 */
	public void validateForRunning()
	{
		Iterator it = m_inputMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			XDoc xdoc = (XDoc) entry.getValue();
			if (xdoc == null || !xdoc.isReadyForRead())
			{
				throw new GenericRuntimeException("Input " + entry.getKey() + " of the job ticket cannot be read");
			}
		}
	}
}
