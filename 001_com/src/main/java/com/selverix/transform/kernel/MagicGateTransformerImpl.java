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
import com.selverix.transform.parser.Parser;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.parser.XMLInputErrorHandler;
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
 * Transformer class for magic AX design.
 *
 * @see MagicGateTransformer
 */
public class MagicGateTransformerImpl implements MagicGateTransformer {

	private static final String INVALID_STREAM_TRANSFORM = "100-0006";

	private Template template = null;
	private IEngine engine = null;
	private Parser parser = null;
	private ContentHandler inputHandler = null;
	private Result result = null;
	private Map variableMap;
	private long counter;
	private long logging_counter;
	private RunningEnv runningEnv = null;
	private Map m_sourceInfo = null;
	private Map m_targetInfo = null;
	private Map m_entityResolverMap;

	// indicates whether any source is of FLATTEXT format
	private boolean m_isFlatSource = false;

	/**
	 * Constructs a MagicGateTransformer object with a specified transform template.
	 *
	 * @param   source the source with the transform template.
	 * @exception   ConfigurationException throws if any configuration error occurred.
	 */
	public MagicGateTransformerImpl(Source source) throws ConfigurationException {
		try {
			this.template = new Template(source);
			this.template.run();
			this.engine = EngineFactory.getInstance().getEngine(template);

			this.counter = 0;
			this.logging_counter = 0;
			// The running environment has to be in place before any setErrorHandler call below,
			// since setErrorHandler stores the handler in it.
			this.runningEnv = this.template.getRunningEnv();
			this.engine.setRunningEnv(this.runningEnv);

			String errorHandler = 
				template.getConfigure().getErrorHandler();

			if (errorHandler != null)
			{
				// "Stop Transform" is matched in any case. Any other value is loaded as a class
				// name, which must implement ErrorHandler and have a no-argument constructor.
				// Otherwise the failure is rethrown as a FATAL_ERROR ConfigurationException.
				if (errorHandler.equalsIgnoreCase(
					"Stop Transform"))
				{
					setErrorHandler(new StopTransformOnException());
				}
				else
				{
					Class errorHandlerClass;

					try {
						errorHandlerClass = Class.forName(errorHandler);
						ErrorHandler userErrorH = 
							(ErrorHandler) errorHandlerClass.newInstance();
						setErrorHandler(userErrorH);

					} catch (ClassNotFoundException e) {
						throw e;
					}
				}
			}
			else
			{
				// With no handler configured, the default ErrorHandlerImpl is used.
				setErrorHandler(new ErrorHandlerImpl());
			}
		}catch (ConfigurationException confe){
			confe.printStackTrace();	
			throw confe;
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new ConfigurationException("FATAL_ERROR", ex);
		}
		// The variable map must be loaded before setSourceInfo, because sub-input ids are resolved
		// through it. setTargetInfo must come after setSourceInfo, because it reads
		// m_isFlatSource.
		this.variableMap = this.template.getConfigure().getVariables();
		setSourceInfo();
		setTargetInfo();
	}
	/**
	 * store the Map< id , format > for both single and multiple sourceInput
	 * 
	 */
	private void setSourceInfo() 
	{
		if(m_sourceInfo == null)
			m_sourceInfo = new HashMap();

		List sourceList= null;
		sourceList =
			template.getMapping().getSourceList();

		if(sourceList != null){
			for (Iterator it = sourceList.iterator(); 
				it.hasNext(); ) {
				com.selverix.transform.template.Source
					source = 
					(com.selverix.transform.template.Source) it.next();
				try {
					String format =null;
					format = source.getFormat();
					// A MULTIPLEINPUTS source adds one entry per Subinput, keyed by its id
					// resolved against the variable map. Other sources add one entry keyed by
					// source id. A repeated id keeps the last format read.
					if(format.equals("MULTIPLEINPUTS"))
					{
						try
						{
							Map map = source.getAttrConfig();
							Element subinputs = (Element) map.get("INPUT_STRUCTURE");
							java.util.List subList = 
								subinputs.getChildren("Subinput",
								Template.getTemplateNS());
							Iterator iter = subList.iterator();
							while(iter.hasNext())
							{
								Element element = (Element)iter.next();
								String subId = CommonUtil.zGetAttributeValue(element,"id", Template.getTemplateNS());
								String subFormat = CommonUtil.zGetAttributeValue(element,"format", Template.getTemplateNS());
								m_sourceInfo.put(
									new Variable(subId, variableMap).getValue(), subFormat);
							}	
						}
						catch(Exception most_likely_impossible)
						{
							most_likely_impossible.printStackTrace();	
						}
					}
					else
					{
						m_sourceInfo.put(source.getID(), format);
						if(format.equalsIgnoreCase("FLATTEXT"))
							m_isFlatSource = true;
					}
				}
				catch (com.selverix.transform.TransformException e)
				{
					LoggerFactory.getLogger().warn(
						new StringBuffer().append( 
							"Error occurs when read source id for format - ")
							.append(source.getFormat())
							.toString());
				}
			}	
		}
	}	
	private void setTargetInfo()
	{
		if(m_targetInfo == null)
			m_targetInfo = new HashMap();
		List targetList = 
			template.getMapping().getTargetList();
		if(targetList != null){
			for( Iterator it = 
				targetList.iterator(); it.hasNext(); )
			{
				Target target=
					(Target) it.next();
				try
				{
					m_targetInfo.put(target.getID(),
					target.getFormat());	
				}
				catch(com.selverix.transform.TransformException e)
				{
					LoggerFactory.getLogger().warn(
						"Error occurs when read target id or format");	
				}
			}	
		}

		// if source is flattext, set magicgate's transformation
		// requirement
		if(m_isFlatSource)
			m_targetInfo.put("FLAT_TEXT_LOG", "FLATTEXT");
	}

	/**
	 * Retrives a content handler for receiving SAX event to do transform.
	 *
	 * Note: the user of this class needs to handle the status of instance by themself, 
	 * when this method is called, the inner status will complete different with all APIs.
	 *
	 * @return	the content handler will receive xml SAX event.
	 */
	public ContentHandler getHandler() {
		// Created once and reused by every later transform. Each run calls reset on it instead of
		// building a new one.
		if (this.inputHandler == null) {
			this.inputHandler = 
				new InputHandler(this.engine, this.template.getConfigure());
		}
		return this.inputHandler;
	}
	/**
	 * Transforms the inputSource to result.
	 *
	 * @param   inputSource the source contains the input message of transform
	 * @param   result the result that stores the output message of transform
	 * @exception   TransformException throws if any error occurred to the transform
	 * process. This exception contains a error level, user can use it to format some user
	 * interface message to display the error(call the getErrorCode() function to get 
	 * error location). User also can dirve some logic by this error's level.
	 */
	public void transform(Source inputSource, Result result) throws TransformException {
		// Reset the engine and zero the counter before the new result is attached. The inner
		// transform then sees counter 0 and does not reset the engine again after setResult.
		if (this.counter != 0) {
			this.engine.reset();
			this.counter = 0;
		}
		setResult(result);
		transform(inputSource);
	}

	public void transform(Source inputSource, Map targetMap) throws TransformException {
		if (this.counter != 0) {
			this.engine.reset();
			this.counter = 0;
		}
		setResult(targetMap);
		transform(inputSource);
	}

	public void transform(Map sourceMap, Result outputTarget) throws TransformException {
		if (this.counter != 0) {
			this.engine.reset();
			this.counter = 0;
		}
		setResult(outputTarget);
		transform(sourceMap);
	}


	public void transform(Map sourceMap, Map targetMap) throws TransformException {
		if (this.counter != 0) {
			this.engine.reset();
			this.counter = 0;
		}
		setResult(targetMap);
		transform(sourceMap);
	}

	/**
	 * Transforms the inputMap for multiple input.
	 *
	 * @param   sourceMap the Map contains multiple Sources of transform 
	 * @exception   TransformException throws if any error occurred to the transform
	 * process. This exception contains a error level, user can use it to format some user
	 * interface message to display the error(call the getErrorCode() function to get 
	 * error location). User also can dirve some logic by this error's level.
	 */
	public void transform(Map sourceMap) throws TransformException {
		//if just one input, can use old transform function directly
		if( (sourceMap.size() == 1) && 
			(!template.getMapping().getSource().
			getFormat().equals("MULTIPLEINPUTS"))){
			Source
				inputSource = 
				(Source)sourceMap.values().iterator().next();
			transform(inputSource);
			return;
		}	
		InputHandler handler = (InputHandler) getHandler();
		// The post-increment skips the reset on the first run and resets the engine before every
		// later run. logging_counter is never zeroed, so log messages number every transform made
		// by this instance.
		if (this.counter++ != 0) {
			this.engine.reset();
		}
		logging_counter++;
		try {        
			handler.reset();
			//Set Multiple is true, so need to send roots
			handler.sendMultipleRoot(true);
			this.parser = getParser(template.getMapping().getSource(), 
				this.template.getConfigure());
			this.parser.setContentHandler(getHandler());
			//check whether support cli only
			if (!EngineFactory.gui_call){
				boolean isCliOnly = EngineFactory.getInstance().getLicAuth().supportCLIOnly();
				if (isCliOnly){
					Iterator it = sourceMap.keySet().iterator();
					while (it.hasNext()) {
						Object
							inputSource = 
							sourceMap.get(it.next());
						if(!(inputSource instanceof FileSource))
							throw new CascadeException(
								"WARN",
								INVALID_STREAM_TRANSFORM,
								new String[] { "Source" });
					}
				}

			}
			this.parser.parse(new MultiSources(sourceMap));
			handler.sendMultipleRoot(false);
			// The configuration is cleared after every run, whether it succeeds or fails.
			this.template.getConfigure().clear();

		}    
		catch (CascadeException ce) {
			ce.printStackTrace();	
			this.template.getConfigure().clear();
			LoggerFactory.getLogger().info(
				new StringBuffer().append( 
					"Error occur in ").append(this.logging_counter)
					.append(" transformation").toString());
			throw new TransformException(ce.getErrorLevel(), ce);
		}
		catch (MagicDOMException me){
			me.printStackTrace();	
			this.template.getConfigure().clear();
			LoggerFactory.getLogger().info(
				new StringBuffer().append( 
					"Error occur in ").append(this.logging_counter)
					.append(" transformation").toString());
			// The level and error code come from the exception linked inside the DOM exception.
			throw new TransformException(me.getLinkedException().getErrorLevel(), me.getLinkedException().getErrorCode(), me);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.template.getConfigure().clear();
			LoggerFactory.getLogger().info(
				new StringBuffer().append( 
					"Error occur in ").append(this.logging_counter)
					.append(" transformation").toString());
			throw new TransformException("FATAL_ERROR", ex);
		}
	}
	/**
	 * Transforms the inputSource content to destination result.
	 *
	 * @param   inputSource the contains the input message of transform
	 * @exception   TransformException throws if any error occurred to the transform
	 * process. This exception contains a error level, user can use it to format some user
	 * interface message to display the error(call the getErrorCode() function to get
	 * error location). User also can dirve some logic by this error's level.
	 */
	public void transform(Source inputSource) throws TransformException 
	{
		// A single Source given to a MULTIPLEINPUTS template is wrapped in a one-entry map, keyed
		// by the raw id attribute of the first Subinput. With no Subinput, nothing is transformed.
		// Any failure, including a TransformException from the nested transform, is rethrown as
		// FATAL_ERROR.
		if( template.getMapping().getSource().
		getFormat().equals("MULTIPLEINPUTS")){
			try
			{
				Map map = template.getMapping().getSource().getAttrConfig();
				Element subinputs = (Element) map.get("INPUT_STRUCTURE");
				java.util.List subList = 
					subinputs.getChildren("Subinput",
					Template.getTemplateNS());
				Iterator iter = subList.iterator();
				if(iter.hasNext())
				{
					Element element = (Element)iter.next();
					String subId = CommonUtil.zGetAttributeValue(element,"id", Template.getTemplateNS());
					Map sourceMap = new HashMap(1);
					sourceMap.put(subId, inputSource);
					transform(sourceMap);
				}	
				return;
			}
			catch(Exception most_likely_impossible)
			{
				throw new TransformException("FATAL_ERROR", most_likely_impossible);	
			}
		}

		InputHandler handler = (InputHandler) getHandler();
		if (this.counter++ != 0) {
			this.engine.reset();
		}
		logging_counter++;
		try {        
			handler.reset();

			boolean isCliOnly = EngineFactory.getInstance().getLicAuth().supportCLIOnly();

			// A null source still goes to the template parser, which then has only its configured
			// properties to read from.
			if (inputSource == null)
			{
				this.parser = getParser(template.getMapping().getSource(), 
					this.template.getConfigure());
				this.parser.setContentHandler(getHandler());
				this.parser.parse((InputSource) null);
			}
			else
			{
				// Under a CLI-only licence, any source other than a FileSource is refused unless
				// the call comes from the GUI.
				if (isCliOnly&& !EngineFactory.gui_call&& !(inputSource instanceof com.selverix.transform.FileSource)){
					throw new CascadeException("WARN", INVALID_STREAM_TRANSFORM, new String[]{"Source"});
				}
				else if ((inputSource instanceof StreamSource) ||
					(inputSource instanceof com.selverix.transform.FileSource)){
					this.parser = getParser(template.getMapping().getSource(), 
						this.template.getConfigure());
					this.parser.setContentHandler(getHandler());
					this.parser.parse(getSAXInputSource((StreamSource)inputSource));
				}
				else if (inputSource instanceof SAXSource){
					// The caller's own reader parses this source, so the template parser and its
					// properties are not used, and this.parser keeps whatever value it had before.
					// Reader errors go to the running environment's handler through
					// XMLInputErrorHandler.
					SAXSource saxSource = (SAXSource) inputSource;
					XMLReader reader = saxSource.getXMLReader();                
					if (reader == null) reader = ParserHelper.getXMLReader();
					reader.setContentHandler(getHandler());                
					reader.setErrorHandler(
						new XMLInputErrorHandler(this.runningEnv.getErrorHandler()));
					reader.parse(saxSource.getInputSource());         
				}
				else if (inputSource instanceof DOMSource){
					DOMSource domSource = (DOMSource) inputSource;
					DOM2SAX dom_sax = new DOM2SAX(getHandler());
					// The DOM node is replayed as SAX events into the same handler.
					dom_sax.output(domSource.getNode());
				}else if(inputSource instanceof ObjectSource){
					ObjectSource os = (ObjectSource)inputSource;
					this.parser = getParser(template.getMapping().getSource(), 
						this.template.getConfigure());
					this.parser.setContentHandler(getHandler());   
					Object o = os.getObject();
					// The object is parsed directly; without one, the system id is read as a URL.
					// With both null nothing is parsed, yet the run still ends normally and clears
					// the configuration.
					if(o != null){			//parser object source
						this.parser.parse(os.getObject());
					}else{					//parser url
						String url = os.getSystemId();
						if(url != null){
							InputSource saxSource = getSAXInputSource(new StreamSource(url));
							this.parser.parse(saxSource);
						}
					}						
				}
			}
			this.template.getConfigure().clear();
		}    
		catch (CascadeException ce) {
			ce.printStackTrace();	
			this.template.getConfigure().clear();
			LoggerFactory.getLogger().info(
				new StringBuffer().append( 
					"Error occur in ").append(this.logging_counter)
					.append(" transformation").toString());
			throw new TransformException(ce.getErrorLevel(), null, ce, false);
		}
		catch (MagicDOMException me){
			me.printStackTrace();	
			this.template.getConfigure().clear();
			LoggerFactory.getLogger().info(
				new StringBuffer().append( 
					"Error occur in ").append(this.logging_counter)
					.append(" transformation").toString());
			throw new TransformException(me.getLinkedException().getErrorLevel(), me.getLinkedException().getErrorCode(), me);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.template.getConfigure().clear();
			LoggerFactory.getLogger().info(
				new StringBuffer().append( 
					"Error occur in ").append(this.logging_counter)
					.append(" transformation").toString());
			throw new TransformException("FATAL_ERROR", ex);
		}

	}
	/**
	 * Retrives the parser to do SAX event.
	 *
	 * @return	parser for users to operate
	 */
	public Parser getParser() {
		return this.parser;
	}
	/**
	 * Set the result
	 *
	 * @param   result the object that stores the output value of the transform
	 */
	public void setResult(Result result) {
		this.result = result;
		if (this.engine instanceof GroupEngine)
			((GroupEngine) this.engine).setNewResult(result);
		else
			this.engine.getOutputHandler().setResult(result);
	}

	/**
	 * Only a GroupEngine takes a result map; any other engine ignores it.
	 */
	public void setResult(Map resultMap) {
		if (this.engine instanceof GroupEngine)
			((GroupEngine) this.engine).setNewResultMap(resultMap);
	}
	/**
	 * Get the correct parser instance for the source format
	 * and configure it with the source properties.
	 *
	 * @param  source contains the input message of transform
	 * @exception ParserException throws if any exception happens in the parser.
	 *
	 **/
	private Parser getParser(com.selverix.transform.template.Source source, Configure config) 
		throws ParserException, TransformException {
		String format = source.getFormat();
		Parser parser = null;
		Variable val;
		boolean validate;
		val = (Variable)(Variable)
			source.getAttrConfig()
			.get("validating".toUpperCase());
		// Validation is on only when the VALIDATING attribute resolves to "true", in any case.
		validate = val != null && "TRUE".equalsIgnoreCase(val.getValue());

		if (parser == null) {
			// A new parser is built on every call, so properties never carry over from an earlier
			// run.
			parser = ParserFactory.getParser(format, validate);
		}	
		Map attrMap = 
			source.getAttrConfig();
		for(Iterator it = attrMap.keySet().iterator();it.hasNext();){
			String key = (String)it.next();
			// these properties are passed as raw objects, all others as variable values
			if("INPUT_STRUCTURE".equals(key)||
				TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0].toUpperCase().equals(key)){
				parser.setProperty(key, attrMap.get(key));
			}else
				parser.setProperty(key,
					((Variable)attrMap.get(key)).getValue());
		}
		
		// These two are set after the attribute loop, so they override attributes of the same
		// name.
		parser.setProperty(
			"filePaths".toUpperCase(),
                        new Boolean(config.isPathRelative()));
		
		parser.setProperty(
			"templateSystemId".toUpperCase(),
			config.getTemplateSystemID());
		
		parser.setErrorHandler(this.runningEnv.getErrorHandler());
		parser.setVariableMap(this.template.getConfigure().getVariables());

		// The entity resolver map is applied only to XML parsers, and only when
		// setEntityResolverMap was called before the transform.
		if(parser instanceof XMLParser)
		{
			if(m_entityResolverMap != null)
				((XMLParser)parser).setEntityResolver(m_entityResolverMap);
		}
		return parser;
	}
	/**
	 * Construct SAX inputsource for XML input source.
	 *
	 * @param  source contains the input message of transform
	 *
	 **/
	private InputSource getSAXInputSource(StreamSource source) throws TransformException 
	{
		InputSource inputSource = null;
		// Precedence: the reader first, then the input stream, then the system id alone.
		if (source.getReader() != null){
			inputSource = new InputSource(source.getReader());
			inputSource.setSystemId(source.getSystemId());
		}else if (source.getInputStream() != null){
			inputSource = new InputSource(source.getInputStream());
			inputSource.setSystemId(source.getSystemId());
		}else{
			inputSource = new InputSource(source.getSystemId());
		}
		return inputSource;
	}

	public void setProperty(String name, Object value) throws TransformException {
		// Writes straight into the map returned by getProperties. getProperty casts to String, so
		// storing a value of another type makes getProperty throw ClassCastException for that
		// name.
		this.variableMap.put(name,value);
	}

	public void setProperties(Map propertiesMap) throws TransformException {
		this.variableMap.putAll(propertiesMap);
	}

	public String getProperty(String name) throws TransformException {
		return (String) this.variableMap.get(name);
	}

	public Map getProperties() throws TransformException {
		return this.variableMap;
	}

	public void updateProperty(String propertyName, String propertyId) throws TransformException {
		// Only the lookup-table property name, compared in any case, triggers work; other names
		// are ignored.
		if(propertyName.toUpperCase().equals(
			TemplateConstant.CONFIGURATION_PROPERTY_NAMES[3].toUpperCase())) {
			try {
				this.runningEnv.updateLookupTable(propertyId);
			} catch (Exception e) {
				throw new TransformException("ERROR", e);
			}
		}
	}

	public void resetProperties() throws TransformException {
		this.template.getConfigure().resetVariables();
		// The map is fetched again after the reset, so callers must not keep the map returned
		// earlier by getProperties.
		this.variableMap = this.template.getConfigure().getVariables();
	}

	public Document getDocument() {
		// Null unless the engine is a DOMEngine.
		if (this.engine instanceof DOMEngine) {
			return ((DOMEngine) this.engine).ownerDoc;
		}
		return null;
	}

	/**
	 * A DOMEngine gives a one-element array, a GroupEngine its own array, and any other engine
	 * null.
	 */
	public Document[] getDocuments() {
		Document[] docs = null;
		if (this.engine instanceof DOMEngine) {
			docs = new Document[1];
			docs[0] = ((DOMEngine) this.engine).ownerDoc;
		} else if (this.engine instanceof GroupEngine) {
			docs = ((GroupEngine) this.engine).getOwnerDocs();
		}

		return docs;
	}

	public void setErrorHandler(ErrorHandler handler) {
		// The handler goes to the running environment, which the parsers and SAX readers use, and
		// also to the engine.
		this.runningEnv.setErrorHandler(handler);
		
		if (this.engine != null) {
			this.engine.setErrorHandler(handler);
		}
	}
	
	public Map getSourceInfo()
	{
		return m_sourceInfo;	
	}

	public Map getTargetInfo()
	{
		return m_targetInfo;	
	}

	/**
	 * Sets the entity resolver map used by XML parsers.
	 * */
	public void setEntityResolverMap(Map map)
	{
		m_entityResolverMap = map;
	}
}
