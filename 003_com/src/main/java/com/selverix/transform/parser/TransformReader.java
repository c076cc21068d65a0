package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler2;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This is the interface that should be implemented when you
 * write a SAX2 driver to allow a SAX application to parse
 * non-xml formatted data.
 */
public interface TransformReader extends Iterator {
    
    /**
     * Name of the reader implementation. SwiftParser returns "SWIFTParser.".
     */
    String getName2();

    /**
     * Return the current content handler.
     * @see #setContentHandler
     */
    ContentHandler getContentHandler();
    
    /**
     * Return the current DTD handler.
     * @see #setDTDHandler
     */
    DTDHandler getDTDHandler();

    /**
     * Return the current entity resolver.
     * @see #setEntityResolver
     */
    EntityResolver getEntityResolver();

    /**
     * Return the current error handler.
     * @see #setErrorHandler
     */
    ErrorHandler2 getErrorHandler();

    /**
     * Look up the value of a feature.
     * @param name The feature name.
     * @return The current state of the feature (true or false).
     * @exception UnsupportedFeatureException If the feature cannot be controlled
     */
    boolean getFeature(String name)
                   throws UnrecognizedFeatureException, UnsupportedFeatureException;
                   
    /**
     * EdiParser and SwiftParser read their settings through this method with upper-cased keys such
     * as "STRUCTURE" and "HEADER", so setProperty keys must match that form.
     */
    Object getProperty(String name)
                 throws UnrecognizedFeatureException, UnsupportedFeatureException;

    /**
     * Parse the given input source.
     * @param src input source
     * @exception ParserException Any parser exception, possibly wrapping
     *             another exception.
     * @exception IOException An IO exception from the parser, 
     *            possibly from a byte stream or character stream
     */
    void parse(InputSource src)
                    throws ParserException, java.io.IOException;

    /**
     * Same as parse, but the input is given as a system id string.
     */
    void parseSystemId(String src)
                    throws ParserException, java.io.IOException;

    /**
     * Parses a source object of a type the implementation accepts.
     */
    void process(Object source)
                    throws ParserException, java.io.IOException;
    
    /**
     * Allow an application to register a content handler.
     * @see #getContentHandler
     */
    void setContentHandler(ContentHandler handler);

    /**
     * Allow an application to register a DTD handler.
     * @see #getDTDHandler
     */
    void setDTDHandler(DTDHandler handler);

    /**
     * Allow an application to register an entity resolver.
     * @see #getEntityResolver
     */
    void setEntityResolver(EntityResolver resolver);
    
    /**
     * Allow an application to register an error handler.
     * @see #getErrorHandler
     */
    void setErrorHandler(ErrorHandler2 handler);
    
    /**
     * Prepare input for parsing.
     * @param src input source
     * @exception ParserException Any parser exception, possibly wrapping
     *             another exception.
     */
    void prepare(InputSource src)
         throws ParserException;
    
    /**
     * Set the state of a feature.
     * @param name The feature name.
     * @param value The requested feature value.
     * @exception UnsupportedFeatureException If the feature cannot be set.        
     */
    void setFeature(String name,  boolean value)
                    throws UnrecognizedFeatureException, UnsupportedFeatureException;

    /**
     * Stores a value that getProperty returns under the same name.
     */
    void setProperty(String name, Object value)
         throws UnrecognizedFeatureException, UnsupportedFeatureException;

    /**
     * Applies a map of options in a single call.
     */
    void setOptions(Map options);
}
