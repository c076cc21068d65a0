/*
 * Base for document parsers. It stores SAX-style handlers, and keeps features and properties in
 * maps. Its three public entry points, parseSource, marshal and setRoot, each wrap a package-level
 * hook in a JobThrottle acquire/release pair, and release runs in a finally block even when the
 * hook fails. Subclasses supply parseImpl and, optionally, parseObjectImpl. The iterator and
 * input-source methods do nothing.
 */
package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.kernel.JobThrottle;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

@SuppressWarnings("unchecked")
public abstract class AbstractDocumentParser implements FormatParser {
   protected org.xml.sax.ContentHandler contentHandler = null;
   protected org.xml.sax.DTDHandler dtdHandler = null;
   protected ErrorHandler errorHandler = null;
   protected org.xml.sax.EntityResolver entityResolver = null;

   /**
    * Raw maps keyed by name; features hold Boolean values, which is why unchecked warnings are
    * suppressed on the class.
    */
   protected Map features = new HashMap(10);
   protected Map properties = new HashMap(10);

   protected boolean enabled = false;
   protected boolean parsing = false;
   
   protected Map variableMap;

   @Override
   public org.xml.sax.ContentHandler getContentHandler() {
      return contentHandler;
   }

   @Override
   public org.xml.sax.DTDHandler getDTDHandler() {
      return dtdHandler;
   }

   @Override
   public org.xml.sax.EntityResolver getEntityResolver() {
      return entityResolver;
   }

   @Override
   public ErrorHandler getErrorHandler() {
      return errorHandler;
   }

   @Override
   public abstract String getParserName();
   
   @Override
   public boolean hasFeature(String feature) throws ParserStatusException,
      ParserDetailException {
      // Boolean.TRUE.equals yields false for a name never set, as well as one set to false,
      // instead of failing on a null lookup.
      return Boolean.TRUE.equals(features.get(feature));
   }

   @Override
   public Object getProperty(String property) throws ParserStatusException,
      ParserDetailException {
      // Returns null for a property that was never set.
      return properties.get(property);
   }

   /**
    * Hook for the actual parse; the public methods reach it only while holding the throttle.
    */
   abstract void parseImpl(org.xml.sax.InputSource source) throws java.io.IOException, ParserException;

   /**
    * Empty by default, so marshal does nothing unless a subclass overrides this.
    */
   void parseObjectImpl(Object object) throws ParserException, java.io.IOException {}

   void parseSystemId(String systemId) throws java.io.IOException,
      ParserException {
      // Wraps the system id in an InputSource so parsing by location reuses parseImpl.
      org.xml.sax.InputSource source = new org.xml.sax.InputSource(systemId);

      parseImpl(source);
   }

   @Override
   public final void parseSource(org.xml.sax.InputSource source)
      throws java.io.IOException, ParserException {
      // acquire sits outside the try, so release runs only once a slot has actually been taken.
      JobThrottle.getInstance().acquire(this);
      try {
         parseImpl(source);
      } finally {
         JobThrottle.getInstance().release();
      }
   }

   @Override
   public final void marshal(Object object)
      throws ParserException, java.io.IOException {
      JobThrottle.getInstance().acquire(this);
      try {
         parseObjectImpl(object);
      } finally {
         JobThrottle.getInstance().release();
      }
   }

   @Override
   public final void setRoot(String sysid)
      throws java.io.IOException, ParserException {
         // Parses the document found at the given system id, under the same throttle as
         // parseSource.
         JobThrottle.getInstance().acquire(this);
      try {
         parseSystemId(sysid);
      } finally {
         JobThrottle.getInstance().release();
      }
   }

   @Override
   public void setContentHandler(org.xml.sax.ContentHandler handler) {
      contentHandler = handler;
   }

   @Override
   public void setDTDHandler(org.xml.sax.DTDHandler handler) {
      dtdHandler = handler;
   }

   @Override
   public void setEntityResolver(org.xml.sax.EntityResolver resolver) {
      entityResolver = resolver;
   }

   @Override
   public void setErrorHandler(ErrorHandler handler) {
      errorHandler = handler;
   }

   @Override
   public void setFeature(String feature, boolean value)
      throws ParserStatusException, ParserDetailException {
      // Features are kept only in this map. hasFeature reports false for names not stored here.
      features.put(feature, new Boolean(value));
   }

   @Override
   public void setProperty(String name, Object value)
      throws ParserStatusException, ParserDetailException {
      properties.put(name, value);
   }

   @Override
   public boolean hasNext(){
	   // Iteration is not supported: hasNext always reports false and next always returns null.
	   return false;
   }
   @Override
   public Object next(){
	   return null;
   }
   @Override
   public void remove(){
	   
   }
   @Override
   public void setInputSource(InputSource inputSource) throws ParserException {
		
	}

   @Override
   public void setOptions(Map variableMap){
	   // Keeps the caller's map itself, so later changes made by the caller are seen here.
	   this.variableMap = variableMap;
   }
}
