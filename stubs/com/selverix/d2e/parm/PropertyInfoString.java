/* Stand-in for the description of a string parameter of the maker's d2e library (not available). */
package com.selverix.d2e.parm;

import com.selverix.d2e.parmdef.parm.StringTypeEnum;

public class PropertyInfoString extends PropertyInfo
{
	public PropertyInfoString(String name, int repeats, String defaultValue, String description,
			StringTypeEnum stringType, String preferredDefault)
	{
		super(name, TYPE_STRING, repeats, defaultValue, description, preferredDefault);
		setStringType(stringType);
	}
}
