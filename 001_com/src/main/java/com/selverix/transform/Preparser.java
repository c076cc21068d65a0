package com.selverix.transform;

import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.parser.FormatParser;
import com.selverix.transform.parser.JdbcResultParser;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Source;
import com.selverix.transform.template.Template;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.SourceInfo;
import com.selverix.transform.util.StructureUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.jdom.output.SAXOutputter;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides the preparser mechanism for input pipeline parse operation when creating an output
 * structure. Although this is used for structure mapping, this can also be used to assist with
 * key identification ambiguity resolution
 *
 */
public abstract class Preparser {
    /**
     * Name of the element that wraps all input structures in getInputsStructure; setRoot changes
     * it per instance.
     */
    public String ROOT = "MULTIPLEINPUTS";
    private static final String EMPTY_STRING = "";
    /**
     * Type of StringParameter Object.
     */
    public static final int STRING_PARAM  = 0;
    /**
     * Type of File Parameter Object.
     */
    public static final int FILE_PARAM    = 1;
    /**
     * Type of Element Parameter Object.
     */
    public static final int NODE_PARAM    = 2;
    /**
     * Type of Int Parameter Object.
     */
    public static final int INT_PARAM = 3;
    /**
     * Type of Boolean Parameter Object.
     */
    public static final int BOOLEAN_PARAM  = 4;

	public static final String CSV_FORMAT      = "CSV";
	public static final String XML_FORMAT      = "XML";
	public static final String JDBC_FORMAT     = "JDBC";
	public static final String FLATTEXT_FORMAT = "FLATTEXT";
	public static final String OBJECT_FORMAT   = "OBJECT";
	public static final String EDIX12_FORMAT   = "EDIX12";
	public static final String EDIHIPAA_FORMAT   = "EDIHIPAA";
	public static final String EDIFACT_FORMAT  = "EDIFACT";
	public static final String IDOC_FORMAT     = "IDOC";
	public static final String SWIFT_FORMAT     = "SWIFT";
	public static final String HL7_FORMAT   = "HL7";
	public static final String COBOL_FORMAT = "COBOL";
	public static final String PDF_FORMAT = "PDF";
    public static final String XDOC_FORMAT = "XDOC";

    /**
     * Counts addParameters calls; init and setErrorHandler size their arrays from it, so all
     * parameters must be added first.
     */
    public int parserNum = 0;
    private Element inputStructure = null;
    /* Parameter list */
    protected List parameters = new ArrayList ();
    /* Input Content Handler */
    public ContentHandler contentHandler;
    /* Error handlers for parameter classes. */
    public ErrorHandler []errorHandlers;
    /* Parsers for parameter classes */
    public Iterator[] parsers;
    /**
     * The IDs of the Inputs
     **/
    public String[] ids;
    /**
     * Keynames XPathLike specification for key fields and id extraction.
     **/
    public String[][] keyContexts;
    /**
     * the formats of all of the sources, so that we don't instantiate all
     * the parsers to find this out.
     */
    public String[] formats = null;
    private SAXOutputter saxOutputter;
    /**
     * The MultiSources to be parsed.  This includes sources and the properties
	 * associated with them.
     */
    protected MultiSources inputs = null;
    
    public int getParserNum(){
        return this.parserNum;
    }
    
    /**
     * Get the supportable formats for this parser.
      */
    public String[] getFormats(){
        return null;
    }
    
    /**
     * To determine whether a certain format is supported...
     */
    public boolean isFormatSupported(String format){
        // A null list accepts every format, while an empty array accepts none.
        if (this.formats == null){
            return true; // no formats set, so every format is accepted.
        }
        for (int n=0; n<formats.length; ++n){
            if ( formats[n].equals(format) ){
                return true;
            }
        }
        return false;
    }
    /**
     * Get the parameters for the parser which are :
     * Maps of Key/Values denoting ParamName/ParamValue.
     * @param format The format to get parameters on like kind.
     *
     *@return a map of parameters, null here.
     */
    public Map getParameters(String format){
        return null;
    }
    
    /**
     * Set a parameter of a particular type.
     * 
     * the parameter is normlly lined up with the sources, e.g. 3rd
     * parameter is for 3rd source.
     * The index is zero based.
     */
    public void setParameters(int paramSetNum, Object param){
        // Replaces an existing entry and does not change parserNum; the index must be below the
        // current size, else IndexOutOfBoundsException.
        parameters.set(paramSetNum, param);
    }
    
    public void setRoot(String root){
        ROOT = root;
    }
    
    /**
     * Add a parameter and count one more parser.
     * @param param
     */
    public void addParameters(Object param){
        parameters.add(param);
        parserNum++;
    }
    
    public void setErrorHandler ( ErrorHandler errorHandler) {
        // The array is sized from the current parserNum, so call this after the last
        // addParameters; init reads errorHandlers and fails if this was never called.
        this.errorHandlers = new ErrorHandler[parserNum];
        for (int ii=0; ii< parserNum; ii++){
            this.errorHandlers[ii] = errorHandler;
        }
    }
    /* Set the error handler for this input source */
    public void setErrorHandler ( int index, ErrorHandler errorHandler) {
        // Requires both the errorHandlers and parsers arrays, so it works only after
        // setErrorHandler(ErrorHandler) and init.
        errorHandlers[index] = errorHandler;
        if (parsers[index] != null)
			((FormatParser) parsers[index]).setErrorHandler (errorHandler);
    }

    /**
     * Get the input structure of the source set up. The structure is stored
     * in the source map.
     *
     * @return The <i>Element</i> representing the input source structure.
     *
     * @throws CascadeException when All/Any Cascade Error arise.
     */
    public Element getInputStructure(Map source) throws CascadeException, Exception{
        // The structure is rebuilt on every call and stored back into the map under "structure".
        Element structure = null;

        if (structure == null){
            SourceInfo sourceInfo = new SourceInfo(source);
            StructureUtil su = new StructureUtil();
            su.setSourceInfo(sourceInfo);
            structure = su.getStructure();
            // JDOM refuses to add an element that still has a parent, so it is detached before
            // getInputsStructure adds it under the input's element.
            structure.detach();
            source.put("structure", structure);
        }

        return structure;
    }

    /**
     * Get the structure of all the sources under one root element.
     *
     * @return The <i>Element</i> representing the input sources structure.
     *
     * @throws CascadeException when All/Any Cascade Error arise.
     */
    public Element getInputsStructure(Map []sources)  throws CascadeException, Exception{
        // Gives one child per source, named by its "id", holding that source's structure and a
        // format attribute; each id must be a legal XML element name for JDOM.
        inputStructure = new Element (ROOT);
        int index = sources.length;

        for (int ii=0; ii<index; ii++){
            String id = (String)sources[ii].get("id");
            Element current  = new Element (id);
            inputStructure.addContent (current);
            Element incontst = getInputStructure (sources[ii]);
            current.addContent (incontst);
			String format = (String)sources[ii].get ("format");
			// associate format specificx with the input subelement
			current.setAttribute ("format",format, Template.getCurrentNamespace ());
        }
        return inputStructure;
    }

    /* Set the content handler for the pipeline */
    public void setInputHandler(  ContentHandler contentHandler) {
        this.contentHandler = contentHandler;
        // elements2SAX writes through this outputter, so it fails until this has been called.
        saxOutputter = new SAXOutputter (this.contentHandler);
    }
    /**
     * Parse the inputs.
     *
     */
    public abstract void parse() throws IOException, CascadeException;

	/**
	 * Init the preparser parsers with the inputsources from the input handler.
	 */
	public void init (MultiSources inputSource) throws CascadeException {
		try
		{
			inputs = inputSource;
			// The parsers array is recreated here, so getParser always finds null and builds a new
			// parser for each input.
			parsers = new Iterator[parserNum];
			ids = new String [parserNum];
			Map sources = inputSource.getSources ();
			for (int ii=0; ii<parserNum; ii++) {
				// Create parsers.
				Source source = (Source) parameters.get (ii);
				Map attrMap = source.getAttrConfig();
				// Template attribute keys are upper case, so this looks up "ID"; every parameter
				// must be a template Source that has one.
				ids [ii]= ((Variable)attrMap.get ("id".toUpperCase())).getValue ();
				FormatParser tmpParser = getParser (ii);
				tmpParser.setErrorHandler (this.errorHandlers[ii]);
				tmpParser.setContentHandler (this.contentHandler);
				// Now do the key stuff.
				Object sourceObj = sources.get (ids [ii]);

				// A StreamSource is converted to a SAX InputSource and an InputSource is used as
				// is; a missing source is allowed only for a JDBC parser.
				if (sourceObj instanceof StreamSource)
				{
					tmpParser.setInputSource( this.getSAXInputSource((StreamSource)sourceObj));
				}
				else if (sourceObj instanceof InputSource)
				{
					tmpParser.setInputSource((InputSource)sourceObj);
				}
				else if ((sourceObj == null) && (tmpParser instanceof JdbcResultParser))
				{
					tmpParser.setInputSource((InputSource) null);
				}
				else
				{
					// Thrown inside the try, so callers receive it wrapped in a ParserException.
					throw new CascadeException("FATAL_ERROR", "406-0001",
                                               new String [] { ids [ii] });
				}
				parsers [ii]= tmpParser;
			}
		}
		catch( Exception e ){
			// Every failure, including CascadeExceptions, is rethrown as a fatal ParserException.
			e.printStackTrace();
			throw new ParserException("FATAL_ERROR", e) ;
		}
	}


	/* Output handler handling routines */
    public void startElement(String str) throws SAXException {
        // Uses an empty namespace, the same local and qualified name, and null attributes; the
        // handler must accept null Attributes.
        contentHandler.startElement (EMPTY_STRING, str, str, null);
    }

    public void endElement(String str) throws SAXException {
        contentHandler.endElement (EMPTY_STRING, str, str);
    }

    public void element2SAX(Element element) throws CascadeException {
        // Wraps the single element so it shares the list path below.
        List element2SAXlist = new ArrayList ();
        element2SAXlist.add (element);
        elements2SAX (element2SAXlist);
    }

    public MultiSources getMultiSources() {
        return this.inputs;
    }

    public void elements2SAX(List elements) throws CascadeException {
        /* Now run through the out */
        try
        {
            saxOutputter.output (elements);
        }
        catch (Exception joe)
        {
            // Any output failure becomes a fatal CascadeException, which logs on creation.
            throw new CascadeException ("FATAL_ERROR", joe);
        }
    }

    public ContentHandler getContentHandler(){
        return this.contentHandler;
    }

	private FormatParser getParser (int ii) throws ParserException, TransformException
	{
		// The parsers array holds FormatParser instances, cast back here.
		FormatParser tmpParser = (FormatParser) parsers[ii];
		if (tmpParser == null) {
			Source source = (Source) parameters.get(ii);
			String format = source.getFormat();
			Variable val = (Variable)source.getAttrConfig().get("validating".toUpperCase());
			// Validation is on only when VALIDATING equals "true" in any case; a missing attribute
			// means off.
			boolean validate = (val != null) && "TRUE".equalsIgnoreCase(val.getValue());

			tmpParser = ParserFactory.createParser(format,validate,true);

			Map attrMap = source.getAttrConfig();
			Iterator ite = attrMap.keySet().iterator();

			while (ite.hasNext ())
			{
				String key = (String) ite.next();
				// These two keys are passed as raw objects; every other attribute must be a
				// Variable and is passed as its string value, else ClassCastException.
				if ("INPUT_STRUCTURE".equals (key) ||
					TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0].
																	toUpperCase().equals (key))
				{
					tmpParser.setProperty (key, attrMap.get (key));
				}
				else
				{
					// Only strings are supported for other properties at this time. Strings
                    // are used for variable type object in the template...
					tmpParser.setProperty (key, ((Variable)attrMap.get (key)).getValue ());
				}
			}
			// Set the templateFileSystemId and flag for relative paths used by multiple parsers for
			// locating files.
            Configure conf = ((InputHandler) contentHandler).getConfigure();
			// The handler given to setInputHandler must be an InputHandler, or the cast above
			// throws ClassCastException.
			boolean isRelative = conf.isPathRelative();
			// Set after the attribute loop, so these override any template attributes of the same
			// name.
			tmpParser.setProperty ("filePaths".toUpperCase(),
				new Boolean (isRelative));
			tmpParser.setProperty ("templateSystemId".toUpperCase(),
				conf.getTemplateSystemID());
            tmpParser.setOptions (conf.getVariables());
		}
		return tmpParser;
	}

	public InputSource getSAXInputSource (StreamSource source) throws TransformException
	{
		InputSource inputSource = null;
		// A Reader wins over an InputStream, which wins over the system ID; only one is used.
		if (source.getReader () != null) {
			inputSource = new InputSource (source.getReader ());
		} else if (source.getInputStream () != null) {
			inputSource = new InputSource (source.getInputStream ());
		} else {
			inputSource = new InputSource (source.getSystemId ());
		}
		return inputSource;
	}

    /** Get the value of a property parameter of a given name */
    public String getPropertyValue (int ii, String property) throws TransformException
    {
        // The name is upper-cased to match the attribute keys; a missing property throws
        // NullPointerException.
        Map parameter = ((Source) parameters.get(ii)).getAttrConfig();
        Variable varValue = (Variable)parameter.get(property.toUpperCase ());
        return varValue.getValue ();
    }

    /** Get the value of a property parameter of a given name */
    public String getPropertyValue (Map parameter, String property) throws TransformException
    {
        // The key is not upper-cased here, so callers must pass the exact key; a missing one
        // throws NullPointerException.
        Variable varValue = (Variable)parameter.get(property);
        return varValue.getValue ();
    }

     /**
     * Create keycontext from keyNames
     **/
    public void readKeyContext (String keyNames, int inputIndex){
        //Look for the next key name in the string.
        int firstKeyName = 1;
        // Parsing starts at index 1, skipping the first character: "/a/b" gives ["a","b"], "a/b"
        // gives ["","b"], "/a/" gives ["a",""], and an empty string throws
        // StringIndexOutOfBoundsException.
        int nextKeyName = 1;
        List keyList = new ArrayList ();
        while ((nextKeyName = keyNames.indexOf("/", nextKeyName)) != -1){
            keyList.add(keyNames.substring (firstKeyName, nextKeyName));
            nextKeyName++;
            firstKeyName = nextKeyName;
        }

        keyList.add (keyNames.substring (firstKeyName));
        int listSize = keyList.size ();
        // keyContexts must already be allocated with a slot for inputIndex; nothing in this class
        // allocates it.
        keyContexts[inputIndex] = new String[listSize];
        keyContexts[inputIndex] = (String[])keyList.toArray (keyContexts[inputIndex]);
    }
}
