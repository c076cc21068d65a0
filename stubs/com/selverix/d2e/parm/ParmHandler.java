/* Stand-in for the base of the parameter objects of the maker's d2e library (not available). A
 * parameter object sets its values by name from the text of a parameter file (setParmByName),
 * holds nested parameter objects (getParmObjectByName / applyParmObjectByName), writes itself
 * through an IParmObjectWriter and reports itself as indented text. This base holds no parameter
 * of its own: it ends the chains of super calls of its subclasses, refusing unknown names. */
package com.selverix.d2e.parm;

import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;

import java.io.IOException;

public abstract class ParmHandler implements Cloneable
{
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private JobVarResolver m_poJobVarResolver = null;

	public ParmHandler()
	{
	}

	public abstract IParmInfo getParmInfo();

	/** @return the element name of this object in a parameter file */
	public abstract String getParmDefaultNode();

	public abstract void toWriter(IParmObjectWriter writer, boolean includeClass, String nodeName) throws IOException;

	public void init()
	{
	}

	public void init(boolean usePreferredDefaults)
	{
	}

	public boolean handlesPreferredDefaults()
	{
		return this instanceof IHasPreferredDefaults;
	}

	public void setParmByName(String name, String value) throws ParmException
	{
		throw new ParmException(new ParmMessage(ParmMessageID.UNKNOWN_PARM, name));
	}

	public Object getParmByName(String name)
	{
		return null;
	}

	public PropertyInfo getParmInfoByName(String name)
	{
		return null;
	}

	/**
	 * @return a new nested parameter object for the element name, or null when there is none
	 */
	public ParmHandler getParmObjectByName(String name)
	{
		return null;
	}

	public void applyParmObjectByName(String name, ParmHandler parmObject) throws ParmException
	{
		throw new ParmException(new ParmMessage(ParmMessageID.UNKNOWN_PARM, name));
	}

	public void setPoJobVarResolver(JobVarResolver resolver)
	{
		m_poJobVarResolver = resolver;
	}

	public JobVarResolver getPoJobVarResolver()
	{
		return m_poJobVarResolver;
	}

	protected void writePrimatives(IParmObjectWriter writer) throws IOException
	{
	}

	protected void writeObjects(IParmObjectWriter writer) throws IOException
	{
	}

	/**
	 * Writes the nested parameter object parmObject as the element nodeName.
	 */
	protected void writeObject(IParmObjectWriter writer, ParmHandler parmObject, boolean includeClass, String nodeName)
			throws IOException
	{
		parmObject.toWriter(writer, includeClass, nodeName);
	}

	/**
	 * @return the known subclasses of the parameter class className, or null when none is known
	 *         (this stand-in keeps no register of subclasses)
	 */
	protected static String[] resolveSubTypes(String className)
	{
		return null;
	}

	public boolean isDefault()
	{
		return true;
	}

	public StringBuffer toReportString(int indent, StringBuffer sb)
	{
		return sb;
	}

	public static void fillWithIndentation(StringBuffer sb, int indent)
	{
		for (int i = 0; i < indent; i++)
		{
			sb.append(' ');
		}
	}

	/**
	 * The base holds no values, so any two parameter objects are equal as far as it goes.
	 */
	public boolean equals(Object other)
	{
		return other instanceof ParmHandler;
	}

	public int hashCode()
	{
		return getParmDefaultNode().hashCode();
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
