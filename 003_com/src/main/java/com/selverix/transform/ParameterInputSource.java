/*
 * SAX InputSource carrying a map of named inputs, which AbstractMultiInput.parseInputs looks up by
 * source id.
 */
package com.selverix.transform;

import java.util.Map;

import org.xml.sax.InputSource;

public class ParameterInputSource extends InputSource
{
	Map parameters;
	public ParameterInputSource(Map parameters)
	{
		this.parameters = parameters;
	}
	public Map getParameters()
	{
		return parameters;
	}
}
