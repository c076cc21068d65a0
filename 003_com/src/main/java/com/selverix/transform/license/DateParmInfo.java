/*
 * Exposes the Date parameter metadata: a fixed class name, an empty description, and the Day,
 * Month and Year PropertyInfo objects owned by DateParmHandler, in that order, as one shared
 * array.
 */
package com.selverix.transform.license;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class DateParmInfo implements IParmInfo {

	private static final String className =
		"com.selverix.transform.license.Date";

	private static final String description = "";

	private static final PropertyInfo[] properties = {
        DateParmHandler.dayInfo,
        DateParmHandler.monthInfo,
        DateParmHandler.yearInfo,
    };

	public String getDescription() { return description; }

	public String getName() { return className; }

	public PropertyInfo[] getProperties() { return properties; }

}
