package com.pelrivan.magicgate;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;

/**
 * Defines a XMP specific translform opperation.
 */
public interface MagicGateTransformer {
	/**
	 * Obtain a content handler, through which transformer may be driven by SAXEvent.
	 */
  public ContentHandler getHandler();
	
	/**
	 * Set result to appropriate to transformers preset "type", which can be designated 
	 * within the "meta" element of input source.
	 * @param result
	 */  
  public void setResult(final Result result);
  
  /**
   * set result for each "type" from a map, of which the key should be "type" and
   * value be Result.
   */
  public void setResult(final Map results);
  
  /**
   * Set ErrorHandler.
   */
  public void setErrorHandler(final ErrorHandler errorHandler);
  
	/**
	 * Transform with parameterized source.
	 * output could either be a DOM transform to save, or one or more sax
	 * instance pass to transformer
	 * @param source
	 * @param parameters
	 */
  public void transform(final Source source,final Map parameters)throws TransformException;
  
  /**
   * Transform to result with parameterized source.
   */
  public void transform(final Source source, final Result result)throws TransformException;
  
	/**
	 * Transform with source.
	 * @param source parameterized StreamSource
	 */
  public void transform(final Source source)throws TransformException;

	/**
	 * set name/value property for this transformer instance
   * @param name
   * @param value
	 */
  public void setProperty(final String name, final Object value)throws TransformException;
  
	/**
	 * set properties to this transformer, if a properties exists
	 * whose name is an exact match, it will be replaced by the 
	 * incomeing property.
	 * @param properties
	 */
  public void setProperties(final Map properties)throws TransformException;
  
	/**
   * get name/value property
   * @param name
	 */
  public String getProperty(final String name)throws TransformException;

	/**
   * get properties
	 */
  public Map getProperties()throws TransformException;

	/**
	 * Update properties in current transformer.  properties that 
	 * not currently available will be appended.
	 * @param name
	 * @param value
	 */
  public void updateProperty(final String name,final String value)throws TransformException;

  /**
   * Generic method to obtain a DOM from this transformer.
   */
  public Document getDocument();
  
  /**
   * Obtain an array of DOMs from this transformer.
   */
  public Document[] getDocuments();
}
