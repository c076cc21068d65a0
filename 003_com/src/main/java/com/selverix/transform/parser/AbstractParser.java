package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Base class for parsers that keep their handlers, features and properties.
 */
public abstract class AbstractParser implements TransformReader
{
  protected ContentHandler contentHandler=null;
  protected DTDHandler dtdHandler=null;
  protected ErrorHandler2 errorHandler=null;
  protected EntityResolver entityResolver = null;
  /**
   * Values are stored as Boolean by setFeature.
   */
  protected Map features = new HashMap(10);
  protected Map properties = new HashMap(10);
  protected boolean strict = false;
  protected boolean ignoreErrors = false;
   
  protected Map options;


  public abstract String getName2();
   
  /**
   * Returns the current content handler.
   */
   public ContentHandler getContentHandler()
   {
     return contentHandler;
   }
  
  /**
   * Returns the current DTD handler.
   */
   public DTDHandler getDTDHandler()
   {
     return dtdHandler;
   }

  /**
   * Returns the current entity resolver.
   */
   public EntityResolver getEntityResolver()
   {
     return entityResolver;
   }

  /**
   * Returns the current error handler. 
   */
   public ErrorHandler2 getErrorHandler()
   {
     return errorHandler;
   }

  /**
   * Looks up the state of a feature.
   */
   public boolean getFeature(String feature) throws UnrecognizedFeatureException, UnsupportedFeatureException
   {
     // A feature never set gives null here, and is reported as false.
     Boolean value = (Boolean)features.get(feature);
     return value != null && value.booleanValue();
   }
   
  /**
   * Returns the state of the specified property.
   */
   public Object getProperty(String name) throws UnrecognizedFeatureException, UnsupportedFeatureException
   {
     // An unknown property name gives null.
     return properties.get(name);
   }
   
  /**
   * Parses the given input, signaling events to the content handler.
   */
   public abstract void parse(InputSource source) throws IOException, ParserException;

  /**
   * Parses the given referenced input URI.
   * 
   * @see #parse
   */
   public void parseSystemId(String systemId) throws IOException, ParserException
   {
     // The system id is only wrapped, so resolving it is left to the subclass's parse.
     parse(new InputSource(systemId));
   }

  /**
   * Sets the content handler.  The content handler receives events
   * related to the parsing process.
   */
   public void setContentHandler(ContentHandler handler)
   {
     this.contentHandler = handler;
   }
  
  /**
   * Sets the DTD handler.  The DTD handler receives events related
   * to DTDs.
   */
   public void setDTDHandler(DTDHandler handler)
   {
     this.dtdHandler = handler;
   }

  /**
   * Sets the entity resolver.  The entity resolver resolves external  
   * entities encountered during parsing.
   */
   public void setEntityResolver(EntityResolver resolver)
   {
     this.entityResolver = resolver;
   }

  /**
   * Sets the parser error handler.  The parser error handler receives events
   * indicating errors during parsing.
   */
   public void setErrorHandler(ErrorHandler2 handler)
   {
     this.errorHandler = handler;
   }

  /**
   * Stores the value of a feature for this parser.
   */
   public void setFeature(String feature, boolean value) throws UnrecognizedFeatureException, UnsupportedFeatureException
   {
     features.put(feature, new Boolean(value));
   }

  /**
   * Stores the value of a property for this parser.
   */
   public void setProperty(String name, Object value) throws UnrecognizedFeatureException, UnsupportedFeatureException
   {
     properties.put(name, value);
   }

  /**
   * Always returns false.
   */
  public boolean hasNext()
  {
    // The base parser yields no items, so next always gives null.
    return false;
  }

   /**
   * Always returns null.
   */
  public Object next()
  {
    return null;
  }
 
  public void remove()
  {    
  }

  /**
   * No-op hooks that subclasses may override.
   */
  public void process(Object obj) throws ParserException, IOException
  {

  }

  public void prepare(InputSource source) throws ParserException
  {
  }
  
  public void setOptions(Map optionsMap)
  {
    // The map is kept as given, not copied, so later changes by the caller are seen here.
    options = optionsMap;
  }
}
