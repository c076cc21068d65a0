/* Stand-in for the description of one parameter of the maker's d2e library (not available): its
 * name, whether it repeats, its default (as text) and description, and for enums and objects the
 * allowed values or the class. */
package com.selverix.d2e.parm;

import com.selverix.d2e.parmdef.parm.StringTypeEnum;

public class PropertyInfo
{
	public static final int TYPE_STRING = 0;

	public static final int TYPE_BOOLEAN = 1;

	public static final int TYPE_INT = 2;

	public static final int TYPE_ENUM = 3;

	public static final int TYPE_OBJECT = 4;

	private final String m_name;

	private final int m_type;

	/** 1 when the parameter repeats, 0 when it occurs once. */
	private final int m_repeats;

	private final String m_defaultValue;

	private final String m_description;

	private final String m_preferredDefault;

	private String[] m_values = null;

	private String m_className = null;

	private StringTypeEnum m_stringType = StringTypeEnum.ANY;

	protected PropertyInfo(String name, int type, int repeats, String defaultValue, String description,
			String preferredDefault)
	{
		m_name = name;
		m_type = type;
		m_repeats = repeats;
		m_defaultValue = defaultValue;
		m_description = description;
		m_preferredDefault = preferredDefault;
	}

	public static PropertyInfo newBoolean(String name, int repeats, String defaultValue, String description)
	{
		return new PropertyInfo(name, TYPE_BOOLEAN, repeats, defaultValue, description, defaultValue);
	}

	public static PropertyInfo newInt(String name, int repeats, String defaultValue, String description)
	{
		return new PropertyInfo(name, TYPE_INT, repeats, defaultValue, description, defaultValue);
	}

	public static PropertyInfo newString(String name, int repeats, String defaultValue, String description,
			StringTypeEnum stringType)
	{
		PropertyInfo info = new PropertyInfo(name, TYPE_STRING, repeats, defaultValue, description, defaultValue);
		info.setStringType(stringType);
		return info;
	}

	public static PropertyInfo newEnum(String name, int repeats, String[] values, String enumClass,
			String defaultValue, String description)
	{
		return newEnum(name, repeats, values, enumClass, defaultValue, description, defaultValue);
	}

	public static PropertyInfo newEnum(String name, int repeats, String[] values, String enumClass,
			String defaultValue, String description, String preferredDefault)
	{
		PropertyInfo info = new PropertyInfo(name, TYPE_ENUM, repeats, defaultValue, description, preferredDefault);
		info.m_values = values;
		info.m_className = enumClass;
		return info;
	}

	public static PropertyInfo newObject(String name, int repeats, String className, String description)
	{
		return newObject(name, repeats, className, null, description);
	}

	/**
	 * @param subTypes the known subclasses of className, or null
	 */
	public static PropertyInfo newObject(String name, int repeats, String className, String[] subTypes,
			String description)
	{
		PropertyInfo info = new PropertyInfo(name, TYPE_OBJECT, repeats, null, description, null);
		info.m_className = className;
		info.m_values = subTypes;
		return info;
	}

	public String getName()
	{
		return m_name;
	}



	public String getDefaultValue()
	{
		return m_defaultValue;
	}

	public String getPreferredDefault()
	{
		return m_preferredDefault;
	}





	void setStringType(StringTypeEnum stringType)
	{
		m_stringType = stringType;
	}

	public String toString()
	{
		return m_name;
	}
}
