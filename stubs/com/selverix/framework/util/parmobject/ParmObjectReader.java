/* Part of the stand-in for the parameter-object files of the maker's component framework (not
 * available): reads a parameter file (XML, as ParmObjectWriter writes it) into a parameter object
 * (a d2e ParmHandler). Attributes and text-only children set values by name; other children
 * become nested objects through getParmObjectByName and applyParmObjectByName. Any other kind of
 * object is refused: licence parameters, for one, are never read. */
package com.selverix.framework.util.parmobject;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.framework.util.message.ISelverixLogger;

import java.io.File;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class ParmObjectReader
{
	private ParmObjectReader()
	{
	}

	/**
	 * Reads file into parm, which must be a ParmHandler.
	 */
	public static void importParmObject(File file, Object parm, ISelverixLogger logger) throws Exception
	{
		if (!(parm instanceof ParmHandler))
		{
			throw new IllegalArgumentException("A " + (parm == null ? "null" : parm.getClass().getName())
					+ " cannot be read from a parameter file: " + file);
		}
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(file);
		if (logger != null && logger.isDebugEnabled())
		{
			logger.log("Reading parameter file " + file);
		}
		fill((ParmHandler) parm, doc.getRootElement());
	}

	private static void fill(ParmHandler parm, Element element) throws ParmException
	{
		Iterator atts = element.getAttributes().iterator();
		while (atts.hasNext())
		{
			Attribute att = (Attribute) atts.next();
			if (!att.getName().equals(ParmObjectWriter.CLASS_ATTRIBUTE))
			{
				parm.setParmByName(att.getName(), att.getValue());
			}
		}
		Iterator children = element.getChildren().iterator();
		while (children.hasNext())
		{
			Element child = (Element) children.next();
			ParmHandler nested = parm.getParmObjectByName(child.getName());
			if (nested != null)
			{
				fill(nested, child);
				parm.applyParmObjectByName(child.getName(), nested);
			}
			else
			{
				parm.setParmByName(child.getName(), child.getText());
			}
		}
	}
}
