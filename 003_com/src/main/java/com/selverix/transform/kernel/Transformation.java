/*
 * Runs a parsed template against several input forms and sends results to a configured output. The
 * constructor parses the template and obtains an engine for it from TransformEngineFactory. It
 * also shares the template's context (listenerHub) with the engine as the source of error handlers
 * and lookups. Each transform call resets the engine after the first run and feeds input either
 * through a TransformReader pipeline built from the template's source settings or straight into
 * one lazily created SaxEventHandler. The configuration's connection pool is closed whether the
 * run succeeds or fails. Output targets and result maps must be set before the transform call that
 * should use them.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.LicenseException;
import com.selverix.transform.ObjectSource;
import com.selverix.transform.ParameterInputSource;
import com.selverix.transform.TransformError;
import com.selverix.transform.TransformException;
import com.selverix.transform.Transformer;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.SourceInput;
import com.selverix.transform.debug.Template;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dom.WrappedDOMException;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.parser.ErrorReporter;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.parser.TransformReader;
import com.selverix.transform.util.xml.DomToSax;

import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Implementing the routines of the transform interface to wrap parser events constructed from input streams
 * and sending result to an output stream.
 *
 */

public class Transformation implements Transformer {
    private Template inputModel = null;
    private XmlEventSink transformer = null;
    private TransformReader pipeline = null;
    private ContentHandler contentHandler = null;
    private Result outputResult = null;
    private Map properties;
    /**
     * Counts runs; zero means the engine is still fresh and needs no reset.
     */
    private long transformCount;
    private FunctionRegistry listenerHub = null;


    public Transformation(Source source) throws TransformError {
        try {
            inputModel = new Template(source);
            inputModel.parseSource();
            transformer = TransformEngineFactory.getInstance().createEngine(inputModel);
            transformCount = 0;
            listenerHub = inputModel.getContext();
            transformer.setListenerHub(listenerHub);
            // Installed after listenerHub is assigned, because setErrorHandler writes to the hub.
            setErrorHandler(new ErrorHandlerAdapter());
        } catch (TransformError confe) {
            confe.printStackTrace();
            // Template errors are rethrown unchanged; any other exception becomes a FATAL_ERROR
            // TransformError.
            throw confe;
        } catch (Exception ex) {

            ex.printStackTrace();
            throw new TransformError("FATAL_ERROR", ex);
        }
        // Reached only if construction succeeded; the parameter methods below read and write this
        // map.
        properties = inputModel.getConfiguration().getVariablesMap();
    }


    public ContentHandler getContentHandler() {
        // Created once and reused by every later run, each of which resets it first.
        if (contentHandler == null) {
            contentHandler = new SaxEventHandler(transformer, inputModel.getConfiguration());
        }
        return contentHandler;
    }

    public void transformTo(Source inputSource, Result output) throws LicenseException {
        // The output is set before running so that the engine writes to it.
        setOutput(output);
        transform(inputSource);
    }


    public void transformWithParams(Source inputSource, Map targetMap) throws LicenseException {
        setParameters(targetMap);
        transform(inputSource);
    }

    public void transformParamsTo(Map sourceMap, Result outputTarget) throws LicenseException {
        setOutput(outputTarget);
        transformWithMap(sourceMap);
    }


    public void transformMaps(Map sourceMap, Map targetMap) throws LicenseException {
        setParameters(targetMap);
        transformWithMap(sourceMap);
    }

    public void transformWithMap(Map sourceMap) throws LicenseException {
        SaxEventHandler handler = (SaxEventHandler) getContentHandler();
        // Post-increment: the first call sees 0 and skips the reset, and every later call resets
        // the engine. The count in the log messages below is therefore the 1-based number of the
        // failing run.
        if ((transformCount++) != 0) {
            transformer.reset();
        }

        try {
            handler.reset();
            // The pipeline is built and its source is set between markSection(true) and
            // markSection(false); no separate parse call is made here.
            handler.markSection(true);
            pipeline = createPipeline(inputModel.getMapping().getSourceInput(), inputModel.getConfiguration());
            pipeline.setContentHandler(getContentHandler());
            pipeline.setInputSource(new ParameterInputSource(sourceMap));
            handler.markSection(false);
            // The pool is closed here and in each catch branch, so it is closed whether the run
            // ends normally or by exception.
            inputModel.getConfiguration().closeConnectionPool();
        } catch (TransformException ce) {
            ce.printStackTrace();
            inputModel.getConfiguration().closeConnectionPool();
            LogConfigurator.getLog().error("Error occur in " + transformCount + " transformation");
            // Transform errors keep their level, and wrapped DOM errors take the level and error
            // code of the inner transform exception. Anything else becomes FATAL_ERROR.
            throw new LicenseException(ce.getLevel(), ce);
        } catch (WrappedDOMException me) {
            me.printStackTrace();
            inputModel.getConfiguration().closeConnectionPool();
            LogConfigurator.getLog().error("Error occur in " + transformCount + " transformation");
            throw new LicenseException(me.getTransformException().getLevel(), me.getTransformException().getErrorCode(), me);
        } catch (Exception ex) {

            ex.printStackTrace();
            inputModel.getConfiguration().closeConnectionPool();
            LogConfigurator.getLog().error("Error occur in " + transformCount + " transformation");
            throw new LicenseException("FATAL_ERROR", ex);
        }
    }


    public void transform(Source inputSource) throws LicenseException {
        SaxEventHandler handler = (SaxEventHandler) getContentHandler();
        if ((transformCount++) != 0) {
            transformer.reset();
        }

        try {
            handler.reset();
            // A null source still builds a pipeline and hands it a null InputSource.
            if (inputSource == null) {
                pipeline = createPipeline(inputModel.getMapping().getSourceInput(),
                        inputModel.getConfiguration());
                pipeline.setContentHandler(getContentHandler());
                pipeline.setInputSource((InputSource) null);
            } else if (inputSource instanceof StreamSource) {
                pipeline = createPipeline(inputModel.getMapping().getSourceInput(), inputModel.getConfiguration());
                pipeline.setContentHandler(getContentHandler());
                pipeline.setInputSource(toInputSource((StreamSource) inputSource));
            } else if (inputSource instanceof SAXSource) {
                SAXSource saxSource = (SAXSource) inputSource;
                // SAX and DOM sources bypass the pipeline and its source options, sending events
                // straight to the content handler.
                XMLReader reader = saxSource.getXMLReader();
                if (reader == null) {
                    reader = XMLReaderFactory.createXMLReader();
                }
                // A SAXSource is parsed with the caller's reader, or a default one if it has none.
                // Its errors are reported through the hub's error handler.
                reader.setContentHandler(getContentHandler());
                reader.setErrorHandler(new ErrorReporter(listenerHub.getErrorHandler()));
                reader.parse(saxSource.getInputSource());

            } else if (inputSource instanceof DOMSource) {
                DOMSource domSource = (DOMSource) inputSource;
                DomToSax domSax = new DomToSax(getContentHandler());
                // The DOM node is walked and emitted as SAX events into the same handler.
                domSax.parse(domSource.getNode());
            } else if (inputSource instanceof ObjectSource) {
                ObjectSource os = (ObjectSource) inputSource;
                pipeline = createPipeline(inputModel.getMapping().getSourceInput(), inputModel.getConfiguration());
                pipeline.setContentHandler(getContentHandler());
                // An ObjectSource value takes precedence over its system id; if both are null, no
                // input source is set.
                if (os.getValue() != null) {
                    pipeline.setInputSource(os.getValue());
                } else if (os.getSystemId() != null) {
                    InputSource saxSource = toInputSource(new StreamSource(os.getSystemId()));
                    pipeline.setInputSource(saxSource);
                }
            }
            // Source types not matched above read no input, but the pool is still closed.
            inputModel.getConfiguration().closeConnectionPool();
        } catch (TransformException ce) {
            ce.printStackTrace();
            inputModel.getConfiguration().closeConnectionPool();
            LogConfigurator.getLog().error("Error occur in " + transformCount + " transformation");
            throw new LicenseException(ce.getLevel(), ce);
        } catch (WrappedDOMException me) {
            me.printStackTrace();
            inputModel.getConfiguration().closeConnectionPool();
            LogConfigurator.getLog().error("Error occur in " + transformCount + " transformation");
            throw new LicenseException(me.getTransformException().getLevel(), me.getTransformException().getErrorCode(), me);
        } catch (Exception ex) {

            ex.printStackTrace();
            inputModel.getConfiguration().closeConnectionPool();
            LogConfigurator.getLog().error("Error occur in " + transformCount + " transformation");
            throw new LicenseException("FATAL_ERROR", ex);
        }
    }

    public void setOutput(Result output) {
        outputResult = output;
        // Composite engines receive the Result directly; other engines get it through their output
        // handler.
        if (transformer instanceof CompositeEngine) {
            ((CompositeEngine) transformer).writeResult(output);
        } else {
            transformer.getOutputHandler().setResult(output);
        }
    }

    public void setParameters(Map resultMap) {
        // Result maps apply only to composite engines; for any other engine the call does nothing.
        if (transformer instanceof CompositeEngine) {
            ((CompositeEngine) transformer).writeResults(resultMap);
        }
    }


    private TransformReader createPipeline(SourceInput source, Configure config)
            throws ParserException, LicenseException {


        String format = source.getFormat();
        TransformReader reader = null;
        VariableExpression val = (VariableExpression)
                source.getAttributes().get("validating".toUpperCase());
        // Validation is on only when the VALIDATING attribute evaluates to TRUE, ignoring case; a
        // missing attribute or a value such as yes leaves it off.
        boolean validate = (val == null) ? false : "TRUE".equalsIgnoreCase(val.evaluate());

        if (reader == null) {
            reader = ParserFactory.createParser(format, validate);
        }
        Map attrMap = source.getAttributes();
        Iterator it = attrMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Every attribute is passed on as an option. Most are evaluated to strings first,
            // while INPUT_STRUCTURE and the upper-cased first element type name are passed as the
            // stored objects.
            if (!("INPUT_STRUCTURE".equals(key)) && !(TransformConstants.elementTypeNames[0].toUpperCase().equals(key))) {
                reader.setOption(key, ((VariableExpression) attrMap.get(key)).evaluate());
            } else {
                reader.setOption(key, attrMap.get(key));
            }
        }
        // Also passes the configuration's relative-path setting and name, the hub's error handler
        // and the variables map to every reader.
        reader.setOption("filePaths".toUpperCase(), new Boolean(config.isRelativePaths()));
        reader.setOption("templateSystemId".toUpperCase(), config.getConfigName());
        reader.setErrorHandler(listenerHub.getErrorHandler());
        reader.setVariables(inputModel.getConfiguration().getVariablesMap());
        return reader;
    }


    private InputSource toInputSource(StreamSource source) throws LicenseException {
        InputSource inputSource = null;
        // A Reader is preferred over an InputStream, and the system id is used only when neither
        // is present.
        if (source.getReader() != null) {
            inputSource = new InputSource(source.getReader());
        } else if (source.getInputStream() != null) {
            inputSource = new InputSource(source.getInputStream());
        } else {
            inputSource = new InputSource(source.getSystemId());
        }
        return inputSource;
    }

    public void setParameter(String name, Object value) throws LicenseException {
        // Writes into the map taken from the configuration at construction, accepting any value
        // type.
        properties.put(name, value);
    }

    public void setOutputParameters(Map propertiesMap) throws LicenseException {
        properties.putAll(propertiesMap);
    }


    public String getProperty(String name) throws LicenseException {
        // The value is cast to String, so a non-string value stored through setParameter makes
        // this throw ClassCastException.
        return (String) properties.get(name);
    }

    public Map getParameterMap() throws LicenseException {
        return properties;
    }

    public void setProperty(String propertyName, String propertyId) throws LicenseException {
        // Reload lookup, propertyId = name of lookup
        if (propertyName.toUpperCase().equals(TransformConstants.elementTypeNames[3].toUpperCase())) {
            try {
                // Only a property name matching the element type name at index 3, ignoring case,
                // triggers a refresh, and other names are ignored; a failure becomes an ERROR
                // LicenseException.
                listenerHub.refreshLookup(propertyId);
            } catch (Exception e) {
                throw new LicenseException("ERROR", e);
            }
        }
    }

    public Document getDocument() {
        if (transformer instanceof ElementBuilder) {
            // Only an ElementBuilder engine supplies a document; any other engine yields null.
            return ((ElementBuilder) transformer).document;
        } else {
            return (Document) null;
        }
    }

    public Document[] getDocuments() {
        Document[] docs = null;
        if (transformer instanceof ElementBuilder) {
            docs = new Document[1];
            docs[0] = ((ElementBuilder) transformer).document;
        } else if (transformer instanceof CompositeEngine) {
            // An ElementBuilder yields a one-element array, a composite engine its own documents,
            // and any other engine null.
            docs = ((CompositeEngine) transformer).getDocuments();
        }
        return docs;
    }

    public void setErrorHandler(ErrorHandler2 handler) {
        // The hub always receives the handler, while the engine receives it only once it exists;
        // pipelines created later take it from the hub.
        listenerHub.setErrorHandler(handler);
        if (transformer != null) {
            transformer.setErrorHandler(handler);
        }
    }

}
