package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.TransformException;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.xml.ReaderFactory;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Parses XML input.
 */
public class XmlParser extends AbstractParser
{

    public static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";
    public static final String NAMESPACE_PREFIXES_FEATURE = "http://xml.org/sax/features/namespace-prefixes";
    public static final String VALIDATION_FEATURE = "http://xml.org/sax/features/validation";
    public static final String SCHEMA_VALIDATION_FEATURE = "http://apache.org/xml/features/validation/schema";
    public static final String SCHEMA_FULL_CHECKING_FEATURE =
    "http://apache.org/xml/features/validation/schema-full-checking";
    public static final String DYNAMIC_VALIDATION_FEATURE = "http://apache.org/xml/features/validation/dynamic";
    public static final String LOAD_EXTERNAL_DTD_FEATURE =
    "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE =
    "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE =
    "http://xml.org/sax/features/external-parameter-entities";

    private static final String PARSER_ERROR_CODE = "100-0002";
    private static final String PARSER_NAME = "XMLParser";

    private XMLReader reader = null;

    /**
     * Namespace features that cannot be set abort construction, while the entity and external DTD
     * features are only attempted.
     */
    private XmlParser(boolean validate)
    throws ParserException
    {
        try
        {
            reader = ReaderFactory.create();
            // Prefixes are reported too, so handlers see xmlns attributes as well as namespace
            // URIs.
            reader.setFeature(NAMESPACES_FEATURE, true);
            reader.setFeature(NAMESPACE_PREFIXES_FEATURE, true);
            // Turning off external entities is best effort: a reader that rejects the feature logs
            // it and keeps its own default.
            disableFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE);
            disableFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE);

            if (validate)
            {
                // Validation covers both DTD and schema; a reader without schema support fails
                // construction here.
                reader.setFeature(VALIDATION_FEATURE, true);
                reader.setFeature(SCHEMA_VALIDATION_FEATURE, true);
            }
            else
            {
                try
                {
                    // This URI belongs to the Apache parser, so other readers may reject it; the
                    // failure is only logged.
                    reader.setFeature(LOAD_EXTERNAL_DTD_FEATURE, false);
                }
                catch (SAXException se)
                {
                    LogConfigurator.getLog().log(se.toString());
                }
            }
        }
        catch (SAXException saxe)
        {
            // Every setup failure carries the same code, with the SAX message as the only
            // argument.
            throw new ParserException("ERROR",
                                      PARSER_ERROR_CODE,
                                      new String[]
                                      {
                                        saxe.getMessage()
                                      });
        }
    }

    /**
     * Logs instead of throwing, so one unsupported feature never stops the parser from being
     * built.
     */
    private void disableFeature(String feature)
    {
        try
        {
            reader.setFeature(feature, false);
        }
        catch (SAXException se)
        {
            LogConfigurator.getLog().log(se.toString());
        }
    }

    /**
     * Creates a new XML parser. A SAX Reader is created/allocated for parsing.
     *
     * @throws  ParserException  if an error occurred while creating the parser
     */
    public static XmlParser create(boolean validate)
    throws ParserException
    {
        return new XmlParser(validate);
    }

    public String getName2()
    {
        return PARSER_NAME;
    }

    /**
     * Parses the given input, signaling events to the content handler.
     *
     * @param  input  the input to parse
     *
     * @throws  IOException  if an I/O error occurred while parsing the input
     * @throws  ParserException  if an error occurred
     */
    public void parse(InputSource input)
    throws IOException, ParserException
    {
        try
        {
            reader.parse(input);
        }
        catch (SAXException saxe)
        {
            // SAX wraps exceptions thrown by handlers; unwrapping keeps the level, code and
            // arguments a handler raised.
            Exception ex = saxe.getException();

            if ((ex != null) && (ex instanceof TransformException))
            {
                TransformException transformError = (TransformException) ex;

                throw new ParserException(transformError.getLevel(),
                                          transformError.getErrorCode(),
                                          transformError.getArgs(),
                                          transformError);
            }
            else
            {
                // Any other SAX error is reported at ERROR level with the SAX exception as cause.
                throw new ParserException("ERROR", saxe);
            }
        }
    }

    /**
     * Sets the content handler.  The content handler receives events related to
     * the parsing process.
     */
    public void setContentHandler(ContentHandler handler)
    {
        reader.setContentHandler(handler);
    }

    /**
     * Sets the DTD handler.  The DTD handler receives events related to DTDs.
     */
    public void setDTDHandler(DTDHandler handler)
    {
        reader.setDTDHandler(handler);
    }

    /**
     * Sets the entity resolver.  The entity resolver resolves external entities
     * encountered during parsing.
     */
    public void setEntityResolver(EntityResolver resolver)
    {
        reader.setEntityResolver(resolver);
    }

    /**
     * Sets the parser error handler.  The parser error handler receives events
     * indicating errors during parsing.
     */
    public void setErrorHandler(ErrorHandler2 handler)
    {
        // The handler is wrapped so the reader gets a SAX error handler; the inherited
        // errorHandler field is not set here.
        reader.setErrorHandler(new ErrorReporter(handler));
    }

    /**
     * Sets a feature on the underlying parser.
     */
    public void setFeature(String feature, boolean value)
    throws UnrecognizedFeatureException, com.selverix.transform.parser.UnsupportedFeatureException
    {
        try
        {
            // Features go straight to the reader and are not kept in the inherited features map.
            reader.setFeature(feature, value);
        }
        catch (SAXNotRecognizedException saxnre)
        {
            throw new UnrecognizedFeatureException("ERROR", saxnre);
        }
        catch (SAXNotSupportedException saxnse)
        {
            throw new UnsupportedFeatureException("ERROR", saxnse);
        }
    }

    /**
     * Sets a property on the underlying parser. Properties the underlying
     * parser does not accept are kept by this parser instead.
     */
    public void setProperty(String name, Object value)
    throws UnrecognizedFeatureException, com.selverix.transform.parser.UnsupportedFeatureException
    {
        try
        {
            // A property the reader rejects for any reason is kept in the inherited map instead of
            // failing.
            reader.setProperty(name, value);
        }
        catch (SAXNotRecognizedException saxnre)
        {
            super.setProperty(name, value);
        }
        catch (SAXNotSupportedException saxnse)
        {
            super.setProperty(name, value);
        }
    }

    /**
     * Returns the current content handler.
     */
    public ContentHandler getContentHandler()
    {
        return reader.getContentHandler();
    }

    /**
     * Returns the current DTD handler.
     */
    public DTDHandler getDTDHandler()
    {
        return reader.getDTDHandler();
    }

    /**
     * Returns the current entity resolver.
     */
    public EntityResolver getEntityResolver()
    {
        return reader.getEntityResolver();
    }

    /**
     * Looks up the state of a feature.
     */
    public boolean getFeature(String feature)
    throws UnrecognizedFeatureException, com.selverix.transform.parser.UnsupportedFeatureException
    {
        try
        {
            // Reader failures become this package's feature exceptions at ERROR level.
            return reader.getFeature(feature);
        }
        catch (SAXNotRecognizedException saxnre)
        {
            throw new UnrecognizedFeatureException("ERROR", saxnre);
        }
        catch (SAXNotSupportedException saxnse)
        {
            throw new UnsupportedFeatureException("ERROR", saxnse);
        }
    }

    /**
     * Returns the state of the specified property.
     */
    public Object getProperty(String name)
    throws UnrecognizedFeatureException, com.selverix.transform.parser.UnsupportedFeatureException
    {
        try
        {
            // The reader is asked first; values kept by the setProperty fallback are returned
            // when the reader rejects the name.
            return reader.getProperty(name);
        }
        catch (SAXNotRecognizedException saxnre)
        {
            Object value = super.getProperty(name);
            if (value != null)
            {
                return value;
            }
            throw new UnrecognizedFeatureException("ERROR", saxnre);
        }
        catch (SAXNotSupportedException saxnse)
        {
            Object value = super.getProperty(name);
            if (value != null)
            {
                return value;
            }
            throw new UnsupportedFeatureException("ERROR", saxnse);
        }
    }
}
