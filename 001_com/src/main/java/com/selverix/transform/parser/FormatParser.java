package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Common interface of the format parsers.
 */
public interface FormatParser extends Iterator{
	/**
	 *  Sets the root to be used for the input.
	 *
	 *  @param root the name of the root.
	 */
	void setRoot(String root) throws ParserException, IOException;

	/**
	 * Get the parser's name.
	 */
	public String getParserName();
	/**
	 * Retrieves the current <code>ContentHandler</code>.
	 */
	public ContentHandler getContentHandler();
	/**
	 * Retrieves the current <code>DTDHandler</code>.
	 */
	public DTDHandler getDTDHandler();
	/**
	 * Retrieves the current <code>EntityResolver</code>.
	 */
	public EntityResolver getEntityResolver();
    /**
	 * Retrieves the current <code>ErrorHandler</code>.
	 */
    public ErrorHandler getErrorHandler();
    /**
     * Allows an application to query parser features.
     */
    public boolean hasFeature(String s) throws ParserStatusException, ParserDetailException;
    /**
     * Allows an application to query parser properties.
     */
    public Object getProperty(String s) throws ParserStatusException, ParserDetailException;

    /** Parses the given input source. */
    public void parseSource(InputSource is) throws ParserException, IOException;

    /**
     * Takes an in-memory object rather than an InputSource, with the same exceptions as
     * parseSource.
     */
    public void marshal(Object obj) throws ParserException, IOException;

    /**
     * Assign a class to be called with SAX content events.
     */
    public void setContentHandler(ContentHandler contentHandler);
	/**
	 * Assign a class to be called with DTD content events.
	 */
	public void setDTDHandler(DTDHandler dtdHandler);
	/**
	 * Assign a class to be called for referenced entities.
	 */
	public void setEntityResolver(EntityResolver entityResolver);
	/**
	 * Assign an error handler to be called with XML content errors.
	 */
	public void setErrorHandler(ErrorHandler errorHandler);
	/**
	 * Allows an application to set parser features.
	 */
	public void setFeature(String s, boolean b) throws ParserStatusException, ParserDetailException;
	/**
	 * Allows an application to set parser properties.
	 */
	public void setProperty(String s, Object obj) throws ParserStatusException, ParserDetailException;
	/**
	 * Sets the input source to be parsed.
	 */
	public void setInputSource(InputSource is) throws ParserException;

	/**
	 * Sets the parser options.
	 */
	public void setOptions(Map options);
}
