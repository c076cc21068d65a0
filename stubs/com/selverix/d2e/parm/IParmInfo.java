/* Stand-in for the description of a parameter object of the maker's d2e library (not available). */
package com.selverix.d2e.parm;

public interface IParmInfo
{
	/** @return the properties of the parameter object, in their order */
	PropertyInfo[] getProperties();
}
