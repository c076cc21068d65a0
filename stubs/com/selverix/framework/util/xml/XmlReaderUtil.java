/* Stand-in for the XML reader helper of the maker's component framework (not available): makes a
 * namespace-aware SAX reader (the Xerces driver when it is on the class path, else the JAXP
 * default) and turns a path into a system id. */
package com.selverix.framework.util.xml;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XmlReaderUtil
{
	/** The SAX driver tried first. */
	public static final String XERCES_SAX_DRIVER = "org.apache.xerces.parsers.SAXParser";

	private XmlReaderUtil()
	{
	}

	public static XMLReader newXMLReader() throws SAXException
	{
		XMLReader reader = null;
		try
		{
			reader = (XMLReader) Class.forName(XERCES_SAX_DRIVER).getDeclaredConstructor().newInstance();
			reader.setFeature("http://xml.org/sax/features/namespaces", true);
			return reader;
		}
		catch (ClassNotFoundException e)
		{
			// Not on the class path: the JAXP default is used below.
		}
		catch (SAXException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Not usable: the JAXP default is used below.
		}
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newSAXParser().getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}

	/**
	 * @return path itself when it is a URL; the file: URL of the file when path names an existing
	 *         file; else the URL of the resource of that name in loader, when there is one; else path
	 */
	public static String getSystemID(String path, ClassLoader loader)
	{
		try
		{
			new URL(path);
			return path;
		}
		catch (MalformedURLException e)
		{
			// not a URL
		}
		if (new File(path).exists())
		{
			return new File(path).toURI().toString();
		}
		if (loader != null)
		{
			String name = path.startsWith("/") ? path.substring(1) : path;
			URL url = loader.getResource(name);
			if (url != null)
			{
				return url.toExternalForm();
			}
		}
		return path;
	}
}
