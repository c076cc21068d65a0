/*
 * Turns a Java object into SAX events on the content handler, or parses a plain input source as
 * XML. The object route picks one marshaller from the parser properties: Castor when CASTOR is
 * "true" in any case, otherwise XMLBeans when XBEAN is, otherwise JAXB with the PACKAGE property,
 * so Castor wins when both flags are set. Every marshalling failure becomes an ERROR
 * ParserException with code 404-0001.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.CastorHelper;
import com.selverix.transform.util.JAXBHelper;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.apache.xmlbeans.XmlObject;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class ObjectParser extends AbstractDocumentParser{

	public String getParserName(){
		return "OBJECTParser";
	}

	public void parseImpl(InputSource is) throws IOException,ParserException{
		XMLParser xmlParser = XMLParser.create(false);
		xmlParser.setContentHandler(this.contentHandler);
		// Delegates to a fresh XMLParser created with false that writes to this parser's content
		// handler, so the events reach the same destination.
		xmlParser.parseImpl(is);
	}

    @Override
    public void parseObjectImpl(Object obj) throws ParserException, IOException{
		String castorSupport = (String) getProperty("castor".toUpperCase());
		String xbeanSupport = (String)getProperty("xbean".toUpperCase());

		if("TRUE".equalsIgnoreCase(castorSupport)){
			try{
				CastorHelper.marshal(obj, contentHandler);
			}catch(MarshalException pe){
				throw new ParserException("ERROR", ParserException.ERROR_404_0001,
										  new String[]{pe.getMessage()});
			}catch(ValidationException ve){
				throw new ParserException("ERROR", ParserException.ERROR_404_0001,
										  new String[]{ve.getMessage()});
			}catch(IOException ioe){
				throw new ParserException("ERROR", ParserException.ERROR_404_0001,
										  new String[]{ioe.getMessage()});
			}
		}else if("TRUE".equalsIgnoreCase(xbeanSupport)){
			int xmlbeanType = 0;
			Class clazz = obj.getClass();
			// Walks the class and its superclasses, comparing only interfaces named directly on
			// each class, not the interfaces those extend; break leaves only the inner loop, so a
			// match on a higher superclass replaces an earlier one.
			while(clazz != null){
				Class[] interfaces = clazz.getInterfaces();
				for(int i = 0; i < interfaces.length; i ++){
					String name = interfaces[i].getName();
					if(name.equals("org.apache.xmlbeans.XmlObject")){
						xmlbeanType = 1;
						break;
					}else if(name.equals("com.bea.xml.XmlObject")){
						xmlbeanType = 2;
						break;
					}
				}

				clazz = clazz.getSuperclass();
			}

			if(xmlbeanType == 1){
				try{
					XmlObject xmlBean = (XmlObject)obj;
					// The null second argument passes no LexicalHandler, so only content events
					// reach the handler.
					xmlBean.save(contentHandler, null);
				}catch(Throwable t){
					throw new ParserException("ERROR", ParserException.ERROR_404_0001, new String[]{t.getMessage()});
				}
			}else if(xmlbeanType == 2){
				// Objects matching the other XmlObject name get the same error as objects matching
				// neither, with the class name as the message parameter.
				throw new ParserException("ERROR", ParserException.ERROR_404_0001,
										  new String[]{obj.getClass().toString()});
			}else{
				throw new ParserException("ERROR", ParserException.ERROR_404_0001,
										  new String[]{obj.getClass().toString()});
			}
		}else{
			String packageName = (String)getProperty("package".toUpperCase());
			try{
				JAXBHelper.marshal(obj, packageName, contentHandler);
			}catch(JAXBException je){
				throw new ParserException("ERROR", ParserException.ERROR_404_0001,
										  new String[]{je.getMessage()});
			}
		}
    }
}
