/* Part of the stand-in for the parameter-object files of the maker's component framework (not
 * available): writes parameter objects as XML. Attribute values are escaped; the class of an object
 * goes into the attribute "className"; a list is its elements one after another. */
package com.selverix.framework.util.parmobject;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ParmObjectWriter implements IParmObjectWriter
{
	/** The attribute that names the class of a parameter object. */
	public static final String CLASS_ATTRIBUTE = "className";

	private final Writer m_out;

	private final boolean m_wantsDefaults;

	private WritingTips m_tips = null;

	/** Names of the open elements. */
	private final List m_open = new ArrayList();

	/** True once anything is written. */
	private boolean m_written = false;

	/** True while the start tag of the innermost element is not yet closed. */
	private boolean m_inStartTag = false;

	public ParmObjectWriter(Writer out, boolean wantsDefaults)
	{
		m_out = out;
		m_wantsDefaults = wantsDefaults;
	}

	public void setWritingTips(WritingTips tips)
	{
		m_tips = tips;
	}

	public boolean wantsDefaults()
	{
		return m_wantsDefaults;
	}

	public boolean wantsDefaultObjects()
	{
		return m_wantsDefaults;
	}

	public void startElement(String name) throws IOException
	{
		startElement(name, null);
	}

	public void startElement(String name, String className) throws IOException
	{
		closeStartTag();
		indent(m_open.size());
		m_out.write("<" + name);
		m_open.add(name);
		m_inStartTag = true;
		if (className != null)
		{
			writePrimativeAsAttribute(CLASS_ATTRIBUTE, className);
		}
	}

	public void endElement(String name) throws IOException
	{
		m_open.remove(m_open.size() - 1);
		if (m_inStartTag)
		{
			m_out.write("/>");
			m_inStartTag = false;
		}
		else
		{
			indent(m_open.size());
			m_out.write("</" + name + ">");
		}
		if (m_open.isEmpty())
		{
			m_out.write("\n");
			m_out.flush();
			m_written = false;
		}
	}

	public void beginArray(int count) throws IOException
	{
	}

	public void endArray() throws IOException
	{
	}

	public void writePrimativeAsAttribute(String name, String value) throws IOException
	{
		if (m_tips != null && m_tips.isAttributesOnManyLines())
		{
			indent(m_open.size());
		}
		else
		{
			m_out.write(" ");
		}
		m_out.write(name + "=\"" + escape(value == null ? "" : value) + "\"");
	}

	public void writePrimativeAsCData(String name, String value) throws IOException
	{
		closeStartTag();
		indent(m_open.size());
		String v = value == null ? "" : value;
		m_out.write("<" + name + "><![CDATA[" + v.replace("]]>", "]]]]><![CDATA[>") + "]]></" + name + ">");
	}

	private void closeStartTag() throws IOException
	{
		if (m_inStartTag)
		{
			m_out.write(">");
			m_inStartTag = false;
		}
	}

	private void indent(int depth) throws IOException
	{
		if (m_written)
		{
			m_out.write("\n");
		}
		m_written = true;
		for (int i = 0; i < depth; i++)
		{
			m_out.write("  ");
		}
	}

	private static String escape(String value)
	{
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				default:
					if (c < 0x20)
					{
						sb.append("&#").append((int) c).append(';');
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
