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
 * The <code>Parser</code> interface defines the internal parser API, reponsible
 * for parsing any possible inputs into canonical internal format,
 * which is a SAX 'meta' stream by extending <code>Iterator</code>.
 *
 * <p>
 * The entry stream of <code>ContentHandler</code> events on a
 * parse pipe as a result of {@link #parse(InputSource) parsing}
 * any possible inputs looks like:
 *
 * <blockquote><pre>
 *   startDocument[1]
 *       startElement[1]a
 *           startElement[1]b
 *           endElement[1]b
 *       endElement[1]a
 *   endDocument[1]
 * </pre></blockquote>
 * After processed 0 or more <code>startDocument()</code> related events,
 * inputSource or resource is now parsed into canonical internal format.
 *
 * <p>
 * Specific parsers could vary depending on content type of
 * the source document to parse, available parsers will be as follows:

 * <blockquote><pre>
 * 1. JDBC document: database table
 * 2. CSV document; comma separated value
 * 3. FTF document; flat text file
 * 4. EDI X12 document; EDI X12
 * 5. EDI X12 document; EDI Tradacoms
 * 6. EDI X12 document; EDI HIPAA
 * 7. EDI X12 document; EDI EDIFACT
 * 8. Object
 * 9. XML document; by default
 * </pre></blockquote>
 *
 * <p>
 * <code>Parser</code> implementation should usually have a {@link #getParserName()} method.
 *
 * @see        com.selverix.transform.parser.ParserFactory
 * @see        org.xml.sax.InputSource
 * @see        org.xml.sax.ContentHandler
 */
public interface Parser  extends Iterator {

    /**
     *  Gets the name associated with a <code>Parser</code> interface
     *
     *  @return   a <code>String</code> representation of the registered parser name
     */
    String getParserName();

    /**
     * Return the current content handler.
     *
     * @return The current content handler, or null if none
     *        has been registered.
     *
     */
    ContentHandler getContentHandler();


    /**
     * Return the current DTD handler.
     *
     *@return The current DTD handler, or null if none
     *         has been registered.
     **/
    DTDHandler getDTDHandler();


    /**
     * Return the current entity resolver.
     *
     * @return The current entity resolver, or null if none
     *         has been registered.
     */
    EntityResolver getEntityResolver();


    /**
     * Return the current error handler.
     *
     * @return The current error handler, or null if none
     *         has been registered.
     **/
    ErrorHandler getErrorHandler();


    /**
     * Look up the value of a feature.
     *
     * @param featureName The feature type.
     * @return The current setting for the feature.
     */
    boolean getFeature(String featureName) throws ParserNotRecognizedException, ParserNotSupportedException;


    /**
     * Look up the value of a property.
     *
     * @param propertyName The type of the property.
     * @return The current setting for the property.
     */
    Object getProperty(String propertyName) throws ParserNotRecognizedException, ParserNotSupportedException;


    /**
     * Parses whatever valid input source instance (<code>Object</code>) currently registered
     * into Selverix meta SAX stream.
     *
     */
    void parse(InputSource source) throws ParserException, IOException;


    /**
     * Parses content of an URI into Selverix meta data stream.
     *
     * @param path   the URI to content
     */
    void parse(String path) throws ParserException, IOException;


    /**
     * Parses the given <code>object</code> into
     * the canonical internal format registered a event handler.
     *
     * @param object  represents the external state
     */
    void parse(Object object) throws ParserException, IOException;


    /**
    * Register an instance of content handler.
    *
    * @param handler The content handler.
    */
    void setContentHandler(ContentHandler handler);


    /**
     * Register an instance of DTD event handler.
     *
     * @param handler The DTD handler.
     **/
    void setDTDHandler(DTDHandler handler);


    /**
     * Registers a reference to an entity resolver.
     *
     * @param resolver  the entity resolver
     */
    void setEntityResolver(EntityResolver resolver);


    /**
     * Registers a reference to an error handler.
     *
     * @param handler  the error handler
     */
    void setErrorHandler(ErrorHandler handler);


    /**
     * <p>Provides the reader with a new input source instance.
     *
     * @param resource The input source instance.
     * @exception ParserException If the the input source with unsupportted data type ( or null ).
     */
    void setInputSource(InputSource resource) throws ParserException;


    /**
     * Set the value of a feature flag.
     *
     * @param featureName  the identifier for the specific feature
     * @param flag         the boolean value for the feature
     */
    void setFeature(String featureName, boolean flag) throws ParserNotRecognizedException, ParserNotSupportedException;


    /**
     * Registers the property information based on name, convienience for setting a property.
     *
     * @param propertyName  the name of the property
     * @param property      the value of the property
     */
    void setProperty(String propertyName, Object property) throws ParserNotRecognizedException, ParserNotSupportedException;


    /**
     * Sets the variable Map ( which contains working directory, engine directory etc. ) for current handler.
     *
     * @param map   containing all the variables that would be used to sustitute the place holders
     */
    void setVariableMap(Map map);

}
