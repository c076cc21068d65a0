/*
 * Builds and runs a Template, takes an Engine from EngineFactory, and wires the template's running
 * registry and an error handler into both. Each transform call first sets the result: a single
 * Result, or a target map for composite engines. It then either dispatches on the Source type to a
 * FormatParser, an XMLReader, DOM2SAX or object marshalling, or sends a source map through
 * transformSources. All of these feed one InputHandler that drives the engine. activeCount makes
 * the engine reset before each reuse, and the template's Configure is cleared after every run,
 * whether it succeeds or fails. Maps of source and target ids to formats are built once, at
 * construction.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ConfigurationException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.FileSource;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.MultiSources;
import com.selverix.transform.ObjectSource;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.parser.FormatParser;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.parser.SaxErrorHandlerAdapter;
import com.selverix.transform.parser.XMLParser;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Target;
import com.selverix.transform.template.Template;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.MagicDOMException;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.xml.DOM2SAX;
import com.selverix.transform.util.xml.ParserHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import samples.StopTransformOnException;

/**
 * This transformer uses a template as part of the transformation process. This
 * template is loaded in the constructor and used for subsequent transform calls.
 * If any changes occur to source or target structure then a new transformer
 * has to be created with the new template.
 */
public class TemplateTransformer implements MagicGateTransformer {
    
    private static final String ERROR_CODE = "100-0006";
    
    /** Template used in transformation **/
    private Template template = null;
    
    /** Engine used to initialize and perform transformation **/
    private Engine engine = null;
    
    /**
     * Holds the parser from the most recent parser-based run; the SAXSource and DOMSource paths
     * leave it unchanged.
     */
    private FormatParser parser = null;
    
    /** Handler used to help generate events for SAX parser **/
    private ContentHandler contentHandler = null;

    /** Result for transformation **/  
    private Result result = null;
    
    /** Properties associated with template **/
    private Map properties;
    
    /** counters for transform calls **/
    private long activeCount;
    /**
     * Counts transform runs and only feeds the error log messages; activeCount is non-zero after a
     * run, which makes the next run reset the engine first.
     */
    private long transformCount;
    
    /**
     * The template's registry; it carries the error handler that parsers and SAX readers report
     * to.
     */
    private TransformRegistry runningEnv = null;
    
    /** key/value pair set for source ID and format **/
    private Map sourceInfo = null;
    
    /** key/value pair set for target ID and format **/
    private Map targetInfo = null;

    /**
     * Applied only to XMLParser instances in createParser.
     */
    private Map entityResolverMap;
    
    /**
     * Set by buildSourceInfo for a FLATTEXT source, so buildTargetInfo must run after it.
     */
    private boolean hasFlatText = false;
    /**
     * Creates a template transformer using the template 
     * provided in the Source parameter.
     * @param source
     * @throws ConfigurationException
     */
    public TemplateTransformer(Source source)
            throws ConfigurationException {
        this(source, null);
    }
    
    
    
    /**
     * The registry must be set before applyErrorHandler, which writes to it. The error handler
     * name "Stop Transform" (any case) selects StopTransformOnException. Any other name is loaded
     * as a class that needs a no-argument constructor and must implement ErrorHandler. No name
     * gives an ErrorHandlerAdapter. Failures other than ConfigurationException are wrapped as
     * FATAL_ERROR.
     */
    public TemplateTransformer(Source source, String applicationHome)
        throws ConfigurationException {
                
        try {
            template = new Template(source, applicationHome);
            template.run();
            engine = EngineFactory.getInstance().getEngine(template); 
            activeCount = 0;
            transformCount = 0;
            runningEnv = template.getRunningEnv();
            engine.setEnvironment(runningEnv);
            
            //set up error handler
            String errorHandler = template.getConfigure().getErrorHandler();
            if (errorHandler != null) {                
                if (errorHandler.equalsIgnoreCase("Stop Transform")) {
                    // set up Error Handler
                    applyErrorHandler(new StopTransformOnException());
                } else {
                    
                    try{
                        Class errorHandlerClass = Class.forName(errorHandler);
                        ErrorHandler userErrorH = (ErrorHandler) errorHandlerClass.newInstance();
                        applyErrorHandler(userErrorH);
                    }
                    catch (ClassNotFoundException e) {
                        throw e;
                    }
                }
            } else {
                applyErrorHandler(new ErrorHandlerAdapter());
            }
            
        }    
        catch (ConfigurationException confe) {
            confe.printStackTrace();
            throw confe;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new ConfigurationException("FATAL_ERROR", ex);
        }
        
        
        // Must be assigned before buildSourceInfo, which resolves sub-input ids against these
        // variables.
        properties  = template.getConfigure().getVariables();
        
        buildSourceInfo();
        buildTargetInfo();
                        
    }
    
    /**
     * Updates the registry first, then the engine if one exists, so parsers created later and the
     * engine report to the same handler.
     */
    private void applyErrorHandler(ErrorHandler handler) {
        this.runningEnv.setErrorHandler(handler);
        if(engine != null) {
            engine.setErrorHandler(handler);
        }
    }
    
    /**
     * A MULTIPLEINPUTS source contributes one entry per Subinput child, with its id resolved as a
     * Variable, and not its own id. Failures are logged or printed, and the remaining sources are
     * still processed.
     */
    @SuppressWarnings("unchecked")
	private void buildSourceInfo() {
        if (sourceInfo == null) {
            sourceInfo = new HashMap();
        }
        
        List sourceList = template.getMapping().getSourceList();
        if (sourceList != null) {
            for (Iterator it=sourceList.iterator(); it.hasNext(); ) {
                com.selverix.transform.template.Source source = (com.selverix.transform.template.Source) it.next();
                
                // catch exception for each source
                try {
                    String format = source.getFormat();
                    
                    // add special case for MultipleInputs format
                    // add the sub-input id and their corresponding input format
                    // in the sourceInfo.
                    if (format.equals("MULTIPLEINPUTS")){
                        try{
                            Map map = source.getAttrConfig();
                            //get the input structure
                            Element subinputs = (Element) map.get("INPUT_STRUCTURE");
                            //get the sub-inputs
                            List subList = subinputs.getChildren(
                                        "Subinput", Template.getTemplateNS());
                            Iterator iter = subList.iterator();
                            while(iter.hasNext()){
                                Element element = (Element) iter.next();
                                String subId =
                                    CommonUtil.zGetAttributeValue(element,"id",
                                                                Template.getTemplateNS());
                                
                                String subFormat = CommonUtil.zGetAttributeValue(element, "format", 
                                		Template.getTemplateNS());
                                sourceInfo.put((new Variable(subId, properties)).getValue(), subFormat);
                            }
                        }catch(Exception ex){//It's impossible to go wrong here
                            ex.printStackTrace();
                        }
                    }
                    else{
                        sourceInfo.put(source.getID(), format);
                        if (format.equalsIgnoreCase("FLATTEXT")) {
                            this.hasFlatText = true;
                        }
                    }
                } catch (TransformException e) {
                    LoggerFactory.getLogger().warn("Error occurs when read source id for format - " + source.getFormat());
                } 
            }
        }
    }
    
    /**
     * Adds a FLAT_TEXT_LOG target of format FLATTEXT whenever a flat-text source was found; a
     * target whose id or format throws is logged and skipped.
     */
    @SuppressWarnings("unchecked")
	private void buildTargetInfo() {
        if (targetInfo == null) {
            targetInfo = new HashMap();
        }
        
        List targetList = template.getMapping().getTargetList();
        if (targetList != null) {
            for (Iterator it=targetList.iterator(); it.hasNext(); ) {
                Target target = (Target) it.next();
                
                // catch exception for each target
                try {
                    targetInfo.put(target.getID(), target.getFormat());
                } catch (TransformException e) {
                    LoggerFactory.getLogger().warn("Error occurs when read target id or format");
                } 
            }
        }
        if (this.hasFlatText) {
            this.targetInfo.put("FLAT_TEXT_LOG", "FLATTEXT");
        }
    }
    
    /** Return a content handler. If one has not yet been created, a 
     *  instance of InputHandler will be created.
     */  
    @Override
    public ContentHandler getHandler() {
        // One InputHandler is created and reused by every later transform, which resets it first.
        if (contentHandler == null) 
            contentHandler = new InputHandler(engine, template.getConfigure());
        
        return contentHandler;  
    }
    
    /**
     * Zeroing activeCount after the reset lets the inner transform skip a second reset, since its
     * post-increment check then sees 0.
     */
    @Override
    public void transform(Source inputSource, Result result) throws TransformException {
        if (activeCount != 0) {
            engine.reset();
            activeCount = 0;
        }
        
        setResult(result);
        transform(inputSource);     
    }
    
    /**
     * Only a CompositeEngine takes a target map; any other engine keeps its previous result.
     */
    @Override
    public void transform(Source inputSource, Map targetMap) throws TransformException {
        if (activeCount != 0) {
            engine.reset();
            activeCount = 0;
        }
        
        setResult(targetMap);
        transform(inputSource);     
    }
    
    @Override
    public void transform(Map sourceMap, Result result) throws TransformException {
        if (activeCount != 0) {
            engine.reset();
            activeCount = 0;
        }
        
        setResult(result);
        transformSources(sourceMap);     
    }
    
    @Override
    public void transform(Map sourceMap, Map targetMap) throws TransformException {
        if (activeCount != 0) {
            engine.reset();
            activeCount = 0;
        }
        
        setResult(targetMap);
        transformSources(sourceMap);     
    }
    
    /**
     * A one-entry map under a non-MULTIPLEINPUTS template collapses to transform(Source). With
     * MULTIPLEINPUTS the map always takes the multi-source path, so the call from
     * transform(Source) does not recurse. The parse is wrapped in opening and closing
     * multiple-root events.
     */
    public void transformSources(Map sourceMap) throws TransformException {
        
        //if there is only one source, then this map reduces to a single source
        if (sourceMap.size() == 1 && !template.getMapping().getSource().getFormat().equals("MULTIPLEINPUTS")) {
            Source inputSource = (Source) sourceMap.values().iterator().next();
            transform(inputSource);
            return;
        }
        final boolean start = true;
        final boolean end = false;
        InputHandler handler = (InputHandler)getHandler();                           
        // Post-increment: the first run after construction or after a public transform zeroed the
        // counter does not reset.
        if (activeCount++ != 0) {
            engine.reset();
        }              
        transformCount++;
        try{          
            
            handler.reset();
            handler.sendMultipleRoot(start);
            
            parser = createParser(template.getMapping().getSource(),  template.getConfigure());
            parser.setContentHandler(getHandler());
            parser.parseSource(new MultiSources(sourceMap));
            
            handler.sendMultipleRoot(end);
            
            // Cleared on success and again in each catch, so the next run starts from the same
            // configuration.
            template.getConfigure().clear();
        }
        catch (CascadeException ce) {
            ce.printStackTrace();
            
            template.getConfigure().clear();
            LoggerFactory.getLogger().info("Error occur in " + transformCount + " transformation" );
            throw new TransformException(ce.getErrorLevel(), ce);

        }
        catch (MagicDOMException me){
            me.printStackTrace();
            
            template.getConfigure().clear();

            LoggerFactory.getLogger().info("Error occur in " + transformCount + " transformation" );
            // The linked exception supplies both the error level and the error code.
            throw new TransformException(
                    me.getLinkedException().getErrorLevel(),
                    me.getLinkedException().getErrorCode(),me);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            
            template.getConfigure().clear();

            LoggerFactory.getLogger().info("Error occur in " + transformCount + " transformation" );
            throw new TransformException("FATAL_ERROR", ex);
        }
    }   
    
    @Override
    public void transform(Source inputSource) throws TransformException {
        // Binds the single input to the first Subinput id; with no Subinput, nothing is
        // transformed. A TransformException from transformSources is also rewrapped here as
        // FATAL_ERROR.
        if(template.getMapping().getSource().getFormat().equals("MULTIPLEINPUTS")) {
            try{
                Map map = template.getMapping().getSource().getAttrConfig();
                //get the input structure
                Element subinputs = (Element) map.get("INPUT_STRUCTURE");
                //get the sub-inputs
                List subList = subinputs.getChildren("Subinput", Template.getTemplateNS());
                Iterator iter = subList.iterator();
                if(iter.hasNext()){
                    Element element = (Element) iter.next();
                    String subId = 
                        CommonUtil.zGetAttributeValue(element,"id", Template.getTemplateNS());
                    Map sourceMap = new HashMap(1);
                    sourceMap.put(subId, inputSource);
                    transformSources(sourceMap);
                }
                return;
            }
            catch(Exception ex){//It's impossible to go wrong here
                throw new TransformException("FATAL_ERROR", ex);
            }
        }
        
        InputHandler handler = (InputHandler)getHandler();                           
        if (activeCount++ != 0) {
            engine.reset();
        }              
        transformCount++;
        try{          
            
            handler.reset();


            // A null source makes the parser read the input named in the template configuration.
            if (inputSource ==  null){ 
                /** case where source is provided in the template */  
                parser = createParser(template.getMapping().getSource(), template.getConfigure());
                parser.setContentHandler(getHandler());
                parser.parseSource((InputSource)null); 
            }
            else if (  
                    (inputSource instanceof StreamSource) || 
                    (inputSource instanceof FileSource)) {
                
                // The cast requires a FileSource to also be a StreamSource.
                parser = createParser(template.getMapping().getSource(),  template.getConfigure());
                parser.setContentHandler(getHandler());
                parser.parseSource(toInputSource((StreamSource)inputSource));           
            }
            else if (inputSource instanceof SAXSource) {
                
                // This path uses no FormatParser: the supplied reader, or a default one, feeds the
                // handler directly, and its errors go to the registry's error handler.
                SAXSource saxSource = (SAXSource) inputSource;
                XMLReader reader = saxSource.getXMLReader();      
                if (reader == null) reader = ParserHelper.getXMLReader();
                reader.setContentHandler(getHandler());
                reader.setErrorHandler(new SaxErrorHandlerAdapter(runningEnv.getErrorHandler()));                        
                reader.parse(saxSource.getInputSource());
            }
            else if (inputSource instanceof DOMSource) {           
                
                // Replays the DOM node as SAX events into the shared handler.
                DOMSource domSource = (DOMSource) inputSource;
                DOM2SAX dom_sax = new DOM2SAX(getHandler());
                dom_sax.output(domSource.getNode());
            }
            else if (inputSource instanceof ObjectSource){
                ObjectSource os = (ObjectSource) inputSource;
                parser = createParser(template.getMapping().getSource(), template.getConfigure());
                parser.setContentHandler(getHandler()); 
                
                if (os.getObject() != null) {
                    parser.marshal(os.getObject());
                }
                else if (os.getSystemId() != null){
                       
                    InputSource saxSource = 
                        toInputSource(new StreamSource(os.getSystemId()));
                    parser.parseSource(saxSource);
                }
            }
                 
            template.getConfigure().clear();
        }
        catch (CascadeException ce) {
            ce.printStackTrace();
            
            template.getConfigure().clear();
            LoggerFactory.getLogger().info("Error occur in " + transformCount + " transformation" );
            // Unlike transformSources, this wraps the cascade error through the four-argument
            // constructor with a null code.
            throw new TransformException(ce.getErrorLevel(), null, ce, false);

        }
        catch (MagicDOMException me){
            me.printStackTrace();
            
            template.getConfigure().clear();

            LoggerFactory.getLogger().info("Error occur in " + transformCount + " transformation" );
            throw new TransformException(
                    me.getLinkedException().getErrorLevel(),
                    me.getLinkedException().getErrorCode(),me);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            
            template.getConfigure().clear();

            LoggerFactory.getLogger().info("Error occur in " + transformCount + " transformation" );
            throw new TransformException("FATAL_ERROR", ex);
        }
        
        
    }
    
    @Override
    public FormatParser getParser() {return this.parser;}
    
    /**
     * Stores the result and passes it to the composite engine, or else to the engine's output
     * handler.
     */
    @Override
    public void setResult(Result result) {
        this.result = result;
        
        // A CompositeEngine takes the result through setResult. Any other engine hands it to its
        // output handler.
        if (this.engine instanceof CompositeEngine) 
            ((CompositeEngine) this.engine).setResult(this.result);
        else 
            this.engine.getOutputHandler().setResult(result); 
        
    }
    
    @Override
    @SuppressWarnings("unchecked")
	public void setResult(Map resultMap) {
        
        if (this.engine instanceof CompositeEngine) {
            ((CompositeEngine) this.engine).setResults(resultMap);
        }
    }
    
    /**
     * Validation is on only when the VALIDATING attribute resolves to "TRUE", in any case.
     * INPUT_STRUCTURE and the first configuration property are passed through as raw objects,
     * while every other attribute is cast to Variable and passed as its value. Then the path mode,
     * template system id, error handler, options and any entity redirects are added.
     */
    private FormatParser createParser(com.selverix.transform.template.Source source, Configure config) 
        throws ParserException, TransformException {
                        
        String format = source.getFormat();
                        
        FormatParser parser = null;
        
        Variable val = (Variable) source.getAttrConfig()
                .get("validating".toUpperCase());

        boolean validate = ((val != null) && "TRUE".equalsIgnoreCase(val
                .getValue()));

        if (parser == null) {
            parser = ParserFactory.createParser(format, validate);
        }

        // get properties from source configuration
        Map attrMap = source.getAttrConfig();

        Iterator it = attrMap.keySet().iterator();
        String key;

        while (it.hasNext()) {
            key = (String) it.next();

            if (("INPUT_STRUCTURE".equals(key)) || (TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0]
                    .toUpperCase().equals(key))) {
                parser.setProperty(key, attrMap.get(key));
            } else {
                parser.setProperty(key, ((Variable) attrMap.get(key)).getValue());
            }
        }

        // add template filePaths property to parser
        parser.setProperty("filePaths".toUpperCase(),
            new Boolean(config.isPathRelative()));

        // add template system id to parser
        parser.setProperty("templateSystemId".toUpperCase(),
            config.getTemplateSystemID());
        
        parser.setErrorHandler(runningEnv.getErrorHandler());
        parser.setOptions(this.template.getConfigure().getVariables());
        
        if (parser instanceof XMLParser) {
            if (entityResolverMap != null) {
                ((XMLParser) parser).addEntityRedirects(entityResolverMap);
            }
        }        
                            
        return parser;               
    }
    
    /**
     * Prefers the reader, then the byte stream, and falls back to the system id alone.
     */
    private InputSource toInputSource(StreamSource source) throws TransformException {
        
        InputSource inputSource = null;
        
        if (source.getReader() != null) {
            inputSource = new InputSource(source.getReader());
            inputSource.setSystemId(source.getSystemId());
        } else if (source.getInputStream() != null) {
            inputSource = new InputSource(source.getInputStream());
            inputSource.setSystemId(source.getSystemId());
        } else {
            inputSource = new InputSource(source.getSystemId());
        }
        
        return inputSource;
    } 

    /** Set property defined in template */
    @Override
    public void setProperty(String name, Object value) throws TransformException {
        // Changes remain until resetProperties replaces this map.
        properties.put(name, value);
    }
    
    @Override
    public void setProperties(Map propertiesMap) throws TransformException {
        properties.putAll(propertiesMap);
    }
    
    /** Get property defined in template */
    @Override
    public String getProperty(String name) throws TransformException {
        return (String) properties.get(name);
   }
    
    /** Get properties defined in template */
    @Override
    public Map getProperties() throws TransformException {
        return properties;
    }
    
    /**
     * Acts only when the name matches the fourth configuration property name, ignoring case, and
     * then refreshes that lookup table; any other name does nothing.
     */
    @Override
    public void updateProperty(String propertyName, String propertyId) throws TransformException {
        if (propertyName.toUpperCase().equals(TemplateConstant.CONFIGURATION_PROPERTY_NAMES[3].toUpperCase())){
            try {
                runningEnv.refreshLookupTable(propertyId);
            }
            catch (Exception e) {
                throw new TransformException("ERROR", e);
            }
        }
    }    
     
    /** Reset Properties to value defined in the template */ 
    @Override
    public void resetProperties() throws TransformException {
        template.getConfigure().resetVariables();
        // Re-fetched after the reset, so later reads see the template's values.
        properties = template.getConfigure().getVariables();
    }
    
    /**
     * Returns the <code>org.w3c.dom.Document</code> built by a document engine, or null.
     */
    @Override
    public Document getDocument() {
        
        if (engine instanceof DocumentEngine) {
            return ((DocumentEngine) engine).document;
        }
        else return null;
    }
    
    /**
     * Returns null unless the engine is a DocumentEngine, which gives a one-element array, or a
     * CompositeEngine, which supplies its own array.
     */
    @Override
    public Document[] getDocuments() {
        Document[] docs = null;
        
        if(this.engine instanceof DocumentEngine){
            docs = new Document[1];
            DocumentEngine dEngine = (DocumentEngine) this.engine;
            docs[0] = dEngine.document;
        }
        else if (this.engine instanceof CompositeEngine) {
            CompositeEngine cEngine = (CompositeEngine) this.engine;
            docs = cEngine.getDocuments();
            
        }
            return docs;
    }
    
    /**
     * Same effect as applyErrorHandler, but applies only to parsers created after the call; a
     * parser from an earlier run keeps its handler.
     */
    @Override
    public void setErrorHandler(ErrorHandler handler) {
        this.runningEnv.setErrorHandler(handler);
        if(this.engine != null) {
            this.engine.setErrorHandler(handler);
        }
    }
    
    /**
     * Returns the live internal map, not a copy.
     */
    @Override
    public Map getSourceInfo() {
        return sourceInfo;
    }
    
    @Override
    public Map getTargetInfo() {
        return targetInfo;
    }

    /**
     * Takes effect only for XML parsers created by later transforms.
     */
    @Override
    public void setEntityResolverMap(Map entityResolverMap) {
        this.entityResolverMap = entityResolverMap;
    }

    public Template getTemplate() {
        return this.template;
    }
}
