/*
 * Turns XML input or a Java object into SAX events sent to the inherited content handler. process
 * picks one route from string properties. Castor is used when CASTOR is TRUE. Otherwise XMLBeans
 * is used when XBEAN is TRUE, and JAXB with the PACKAGE property in all other cases. Every
 * marshalling failure is rethrown as a ParserException with code 404-0001.
 */
package com.selverix.transform.parser;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.apache.xmlbeans.XmlObject;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

import com.selverix.transform.util.CastorXml;
import com.selverix.transform.util.JaxbMarshaller;

/**
 * Use this class for parsing objects into events
 */
public class ObjectParser extends AbstractParser
{

	public String getName2()
	{
		return "OBJECTParser";
	}

	/**
	 * Parses the input as XML into the content handler.
	 */
	public void parse(InputSource input) throws IOException, ParserException
	{
		// A non-validating parser whose events go straight to this parser's content handler.
		XmlParser parser = XmlParser.create(false);
		parser.setContentHandler(contentHandler);
		parser.parse(input);

	}

	public void process(Object object) throws ParserException, IOException
	{
		// The values are compared case-insensitively, so a missing (null) property counts as
		// false.
		String castorMarshaller = (String) getProperty("castor".toUpperCase());
		String xbeanSupport = (String) getProperty("xbean".toUpperCase());

		if ("TRUE".equalsIgnoreCase(castorMarshaller))
		{
			try
			{
				CastorXml.marshal(object, contentHandler);
			} catch (MarshalException e)
			{
				throw new ParserException("ERROR",
						"404-0001", new String[] { e.getMessage() });
			} catch (ValidationException e)
			{
				throw new ParserException("ERROR",
						"404-0001", new String[] { e.getMessage() });
			} catch (IOException e)
			{
				throw new ParserException("ERROR",
						"404-0001", new String[] { e.getMessage() });
			}
		} else
		{
			if ("TRUE".equalsIgnoreCase(xbeanSupport))
			{
				int objectClass = 0;
				Class cls = object.getClass();

				// first find out if this is XMLBeans class

				while (cls != null)
				{
					// getInterfaces lists only the interfaces each class declares directly, so
					// climbing the superclasses is what finds an XmlObject implemented by a base
					// class.
					Class[] interfaces = cls.getInterfaces();
					for (int n = 0; n < interfaces.length; n++)
					{
						String name = interfaces[n].getName();
						if (name.equals("org.apache.xmlbeans.XmlObject"))
						{
							objectClass = 1;
							// break leaves only the for loop; the while keeps climbing, and a
							// match in a superclass sets objectClass again.
							break;
						} else
						{
							if (name.equals("com.bea.xml.XmlObject"))
							{
								objectClass = 2;
								break;
							}
						}
					}
					cls = cls.getSuperclass();
				}

				if (objectClass == 1)
				{
					try
					{
						((XmlObject) object).save(
								contentHandler, null);
						return;
					} catch (Throwable e)
					{
						throw new ParserException("ERROR", "404-0001", new String[] {e.getMessage()});
					}
				} else if (objectClass == 2)
				{
					try
					{
						((com.bea.xml.XmlObject) object).save(contentHandler,
								null);
						return;
					} catch (Throwable e)
					{
						throw new ParserException("ERROR", "404-0001", new String[] {e.getMessage()});
					}
				}
				else
				{
					// XBEAN was requested but neither XmlObject interface was found; the message
					// carries the object's class.
					throw new ParserException("ERROR", "404-0001", new String[] {object.getClass().toString()});
				}
			}

			// Reached only when XBEAN is not TRUE, since each XMLBeans branch above returns or
			// throws.
			String packageInfo = (String) getProperty("package".toUpperCase());
			try
			{
				JaxbMarshaller.marshal(object, packageInfo, contentHandler);
			} catch (JAXBException je)
			{
				throw new ParserException("ERROR",
						"404-0001", new String[] { je.getMessage() });
			}
		}
	}
}
