package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.FileInputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * XMLParser is the document parser for XML input.
 * This is a wrapper for a SAX parser.
 */

public class XMLParser extends AbstractDocumentParser implements com.selverix.framework.util.xml.IXmlConstants
{

   public final static String FEATURE_SCHEMA_FULL_CHECKING =
         "http://apache.org/xml/features/validation/schema-full-checking";
   public final static String FEATURE_DYNAMIC_VALIDATION =
         "http://apache.org/xml/features/validation/dynamic";

   private static final String ERROR_CODE = "100-0002";
   private static final String XML_PARSER_NAME = "XMLParser";

   private XMLReader reader = null;

   private XMLParser(boolean schema) throws ParserException
   {
      try {
         // Namespaces and prefixes are required; if the reader rejects either, construction fails
         // with ERROR_CODE.
         reader = ParserHelper.getXMLReader();

         //call to set the default parser features used (engine level)
         reader.setFeature("http://xml.org/sax/features/namespaces", true);
         reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
         // External entities are switched off, but a reader that does not recognize these features
         // is only logged, not rejected.
         try{
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         }catch(SAXException se){
            LoggerFactory.getLogger().warn(se.toString());
         }

         // Schema validation is required when asked for, so a reader without it fails
         // construction. Without schema only the external DTD load is turned off, and readers
         // lacking that feature are tolerated.
         if(schema){
        	 reader.setFeature("http://xml.org/sax/features/validation", true);
        	 reader.setFeature("http://apache.org/xml/features/validation/schema", true);
         }else{
        	 try{
        		 reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
        	 }catch(SAXException se){
        		 LoggerFactory.getLogger().warn(se.toString());
        	 }
         }
      }
      catch (SAXException saxe)
      {
         throw new ParserException("ERROR", ERROR_CODE, new String[]{saxe.getMessage()});
      }
   }

   public static XMLParser create(boolean schema) throws ParserException
   {
      return new XMLParser(schema);
   }

   @Override
   public String getParserName()
   {
      return XML_PARSER_NAME;
   }

   /**
    * @param input - input source object from document handler
    * @throws IOException If any IO errors occur.
    * @throws ParserException
    * @see com.selverix.transform.parser.AbstractDocumentParser#parseImpl(org.xml.sax.InputSource)
    */
   @Override
   public void parseImpl(InputSource input) throws java.io.IOException, ParserException
   {
      try {
         //call the internal parse method
         reader.parse(input);
      }
      catch (SAXException saxe) {
    	  
         // exceptions thrown by the content handler arrive wrapped in a SAXException
         Exception t = saxe.getException();
         // Errors raised by handlers arrive wrapped. Rethrowing with the CascadeException's level,
         // code and arguments keeps its message rather than the generic SAX one.
         if (t != null && t instanceof CascadeException) {

            // get the error level and error code of the wrapped exception to rethrow the error
            CascadeException ce = (CascadeException) t;
            throw new ParserException(ce.getErrorLevel(), ce.getErrorCode(), ce.getformatArguments(), ce);
         }
         else {

            // otherwise wrap the SAXException itself
            throw new ParserException("ERROR", saxe);
         }
      }
   }

   /**
    * Allow an application to register a content event handler.
    *
    * @see org.xml.sax.XMLReader#setContentHandler
    */
   @Override
   public void setContentHandler(org.xml.sax.ContentHandler content)
   {
      reader.setContentHandler(content);
   }

   /**
    * Allow an application to register an DTD event handler.
    *
    * @see org.xml.sax.XMLReader#setDTDHandler
    */

   @Override
   public void setDTDHandler(org.xml.sax.DTDHandler dtdHandler)
   {
      reader.setDTDHandler(dtdHandler);
   }

   /**
    * Register the Entity Resolver for resolving entity references
    *
    * @see org.xml.sax.XMLReader#setEntityResolver
    */

   @Override
   public void setEntityResolver(org.xml.sax.EntityResolver entityResolver)
   {
      reader.setEntityResolver(entityResolver);
   }

   /**
    * Register the error handler for handling errors that occur during
    * document parsing
    *
    * @see org.xml.sax.XMLReader#setErrorHandler
    */

   @Override
   public void setErrorHandler(com.selverix.transform.ErrorHandler errorHandler)
   {
      // Each call installs a new adapter around the given handler, replacing the previous one.
      reader.setErrorHandler(new com.selverix.transform.parser.SaxErrorHandlerAdapter(errorHandler));
   }

   /**
    * Allow an application to set the value of a feature on the
    * underlying XML Reader.
    *
    * @see org.xml.sax.XMLReader#setFeature
    */
   @Override
   public void setFeature(String name, boolean value)
            throws ParserStatusException, ParserDetailException
   {

      try {
         reader.setFeature(name, value);
      }
      catch (SAXNotRecognizedException saxnre) {
         // An unknown feature maps to ParserStatusException and a known but unsupported one to
         // ParserDetailException; hasFeature and getProperty follow the same split.
         throw new ParserStatusException("ERROR", saxnre);
      }
      catch (SAXNotSupportedException saxnse) {
         throw new ParserDetailException("ERROR", saxnse);
      }
   }

   /**
    * Allow an application to set a property on the underlying reader.
    * If the reader does not recognize or support the property, the
    * name and value are passed on to the superclass instead.
    *
    * @see org.xml.sax.XMLReader#setProperty
    */
   @Override
   public void setProperty(String name, Object value)
            throws ParserStatusException, ParserDetailException
   {
      try {
         reader.setProperty(name, value);
      }
      catch (SAXNotRecognizedException saxnre) {
         // the reader does not recognize the property; let the superclass handle it
         super.setProperty(name, value);
      }
      catch (SAXNotSupportedException saxnse) {
         // the reader does not support the property; let the superclass handle it
         super.setProperty(name, value);
      }
   }

   @Override
   public ContentHandler getContentHandler()
   {
      return reader.getContentHandler();
   }

   @Override
   public DTDHandler getDTDHandler()
   {
      return reader.getDTDHandler();
   }

   @Override
   public EntityResolver getEntityResolver()
   {
      return reader.getEntityResolver();
   }
   
   public void addEntityRedirects(final java.util.Map redirects) 
   {
      
	      // Replaces any entity resolver set before.
	      this.setEntityResolver(new EntityResolver() {
	       
	    	  
	         public InputSource resolveEntity (String publicId, String systemId) 
	         {
	            String filePath = null;
	            java.util.Iterator iter = redirects.keySet().iterator();
	            
	            // The first key that is a suffix of systemId wins, in the map's iteration order.
	            // With overlapping keys such as "a.dtd" and "data.dtd", an unordered map gives no
	            // fixed choice.
	            while (iter.hasNext()) {
	               String id = (String) iter.next();

	               if (systemId.endsWith(id)) {
	                  filePath = (String) redirects.get(id);
	                  break;
	               }
	            }

	            InputSource is = null;
	            if (filePath != null) {
	           try {
	           
		     	      is = new InputSource(new FileInputStream(filePath));
		     	      // The requested systemId is kept rather than the file path, so relative
		     	      // references inside the redirected file resolve against the original
		     	      // location.
		     	      is.setSystemId(systemId); 
		     	     LoggerFactory.getLogger().info("systemId "+systemId+" is redirected to file "+filePath+"\n");
			    }
			    catch (Exception e) {
			    	 LoggerFactory.getLogger().warn(e.toString());			     } 	
	            }
	            // Returning null, for no match or an unreadable file, tells the reader to resolve
	            // the entity itself.
	            return is;
	        }	    
	      });    
   }
   

   @Override
   public boolean hasFeature(String name) throws ParserStatusException, ParserDetailException
   {
      try {
         // Returns the feature's current value, so a recognized feature that is off gives false.
         return reader.getFeature(name);
      }
      catch (SAXNotRecognizedException saxnre) {
         throw new ParserStatusException("ERROR", saxnre);
      }
      catch (SAXNotSupportedException saxnse) {
         throw new ParserDetailException("ERROR", saxnse);
      }
   }

   @Override
   public Object getProperty(String property) throws ParserStatusException, ParserDetailException
   {
      try {
         return reader.getProperty(property);
      }
      catch (SAXNotRecognizedException saxnre) {
         // the reader does not recognize the property; return what setProperty kept, if anything
         if (super.getProperty(property) != null)
            return super.getProperty(property);
         throw new ParserStatusException("ERROR", saxnre);
      }
      catch (SAXNotSupportedException saxnse) {
         if (super.getProperty(property) != null)
            return super.getProperty(property);
         throw new ParserDetailException("ERROR", saxnse);
      }
   }
}
