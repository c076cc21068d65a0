/*
 * Combines several inputs into one SAX event stream. Sources are added with addSource, and each
 * one gets a format-specific parser built from its upper-case attribute map. All of the parsers
 * report to one shared content handler. The calls must come in this order: add every source, then
 * setErrorHandler (which sizes its array from count), then setContentHandler (which also creates
 * the outputter), then parseInputs. Subclasses implement execute to drive the prepared parsers and
 * write elements. buildDocument, separately, describes the structure of every input under one root
 * element.
 */
package com.selverix.transform;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.SourceInput;
import com.selverix.transform.debug.Template;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.parser.JdbcParser;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.parser.TransformReader;
import com.selverix.transform.util.SourceFormat;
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
 * This class represents an abstract multiple input object to the Transform.
 * 
 */
public abstract class AbstractMultiInput
{
	public String rootName = "MULTIPLEINPUTS";
	private static final String EMPTY = "";
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final String FORMAT_CSV = "CSV";
	public static final String FORMAT_XML = "XML";
	public static final String FORMAT_JDBC = "JDBC";
	public static final String FORMAT_FLAT_TEXT = "FLATTEXT";
	public static final String FORMAT_OBJECT = "OBJECT";
	public static final String FORMAT_EDI_X12 = "EDIX12";
	public static final String FORMAT_EDI_HIPAA = "EDIHIPAA";
	public static final String FORMAT_EDIFACT = "EDIFACT";
	public static final String FORMAT_IDOC = "IDOC";
	public static final String FORMAT_SWIFT = "SWIFT";
	public static final String FORMAT_HL7 = "HL7";
	public static final String FORMAT_COBOL = "COBOL";
	public static final String FORMAT_PDF = "PDF";

	/**
	 * Number of sources added; it sizes the parsers, sourceIds and errorHandlers arrays, and
	 * setSource leaves it unchanged.
	 */
	public int count = 0;
	private Element rootElement = null;
	protected List inputs = new ArrayList();
	public ContentHandler contentHandler;
	public ErrorHandler2[] errorHandlers;
	public Iterator[] parsers;
	public String[] sourceIds;
	/**
	 * One split key path per source; setKeyPath writes into an existing slot, so this array must
	 * be allocated before it is called.
	 */
	public String[][] keyPaths;
	public String[] acceptedFormats = null;
	private SAXOutputter outputter;
	protected ParameterInputSource inputSource = null;

	/**
	 *  Get the number of inputs
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 *  Get the supported formats
	 */
	public String[] getSupportedFormats()
	{
		return null;
	}

	/**
	 *  Returns true if the specified format is supported, false otherwise
	 */
	public boolean isFormatSupported(String format)
	{
		// Matching uses case-sensitive equals, so "csv" does not match FORMAT_CSV.
		if (acceptedFormats == null) return true;
		for (int idx = 0; idx < acceptedFormats.length; idx++)
		{
			if (acceptedFormats[idx].equals(format)) return true;
		}
		return false;
	}

	public Map getFormatDefaults(String format)
	{
		return null;
	}

	/**
	 *  Replaces the source at the given index.
	 */
	public void setSource(int i, Object parameter)
	{
		// The index must point at an already added source, or List.set throws
		// IndexOutOfBoundsException; count is not changed.
		inputs.set(i, parameter);
	}

	public void setRootName(String root)
	{
		rootName = root;
	}

	public void addSource(Object parameter)
	{
		inputs.add(parameter);
		count++;
	}

	public void setErrorHandler(ErrorHandler2 errorHandler)
	{
		// The array is sized to the current count, so this must follow the last addSource; every
		// slot gets the same handler.
		errorHandlers = new ErrorHandler2[count];
		for (int i = 0; i < count; i++)
			errorHandlers[i] = errorHandler;
	}

	public void setErrorHandlerAt(int i, ErrorHandler2 errorHandler)
	{
		// Also pushes the handler into an already created parser so it takes effect at once, which
		// needs parsers to exist, that is, parseInputs to have run.
		errorHandlers[i] = errorHandler;
		if (parsers[i] != null)
			((TransformReader) parsers[i]).setErrorHandler(errorHandler);
	}
	public Element buildStructure(Map config) throws TransformException, Exception
	{
		Element structure = null;
		if (structure == null)
		{
			SourceFormat sourceInfo = new SourceFormat(config);
			StructureUtil structureUtil = new StructureUtil();
			structureUtil.setRequest(sourceInfo);
			structure = structureUtil.parse();
			// Detaching frees the element from any JDOM parent so buildDocument can add it under a
			// source element; the "structure" map entry keeps a reference for the caller.
			structure.detach();
			config.put("structure", structure);
		}
		return structure;
	}
	/**
	 * Each map's "id" becomes a child element holding that source's structure plus its "format" as
	 * a namespaced attribute; e.g. {id=ORDERS, format=CSV} yields MULTIPLEINPUTS/ORDERS with
	 * format CSV, so ids must be legal XML names.
	 */
	public Element buildDocument(Map[] sources) throws TransformException, Exception
	{
		rootElement = new Element(rootName);
		int size = sources.length;
		//build a document
		for (int idx = 0; idx < size; idx++)
		{
			String id = (String) sources[idx].get("id");
			Element idEle = new Element(id);
			rootElement.addContent(idEle);
			// add structure content
			idEle.addContent(buildStructure(sources[idx]));
			String format = (String) sources[idx].get("format");
			idEle.setAttribute(
				"format",
				format,
				Template.getTransformNamespace());
		}
		return rootElement;
	}
	public void setContentHandler(ContentHandler contentHandler)
	{
		this.contentHandler = contentHandler;
		this.outputter = new SAXOutputter(contentHandler);
	}
	public abstract void execute() throws IOException, TransformException;
	
	public void parseInputs(ParameterInputSource inputSource)
	throws TransformException
	{
		try
		{
			this.inputSource = inputSource;
			// Fresh arrays mean getParser finds no cached parser and builds a new one for every
			// source on each call.
			parsers = new Iterator[count];
			sourceIds = new String[count];
			Map sources = inputSource.getParameters();
			for (int i = 0; i < count; i++)
			{
				SourceInput source = (SourceInput) inputs.get(i);
				Map attrMap = source.getAttributes();
				// Attribute keys are stored upper-case, so the id is looked up as "ID"; its
				// evaluated value keys the parameter map.
				sourceIds[i] =
					((VariableExpression) attrMap.get("id".toUpperCase())).evaluate();
				TransformReader parser = getParser(i);
				parser.setErrorHandler(errorHandlers[i]);
				parser.setContentHandler(contentHandler);
				Object sourceObject = sources.get(sourceIds[i]);
				// A StreamSource is converted to an InputSource, an InputSource is used directly,
				// and a missing entry is accepted only for a JdbcParser; anything else raises
				// error 406-0001 naming the source id.
				if (sourceObject instanceof StreamSource)
				{
					parser.prepare(toInputSource((StreamSource) sourceObject));
				}
				else if (sourceObject instanceof InputSource)
				{
					parser.prepare((InputSource) sourceObject);
				}
				else if (sourceObject == null
					&& parser instanceof JdbcParser)
					parser.prepare((InputSource) null);
				else
					throw new TransformException(
						TransformException.FATAL_LEVEL,
						"406-0001",
						new String[] { sourceIds[i] });
				parsers[i] = parser;
			}
		}
		catch (Exception ex)
		{
			// Every failure, including the 406-0001 exception above, is printed and rethrown as a
			// fatal ParserException wrapping it.
			ex.printStackTrace();
			throw new ParserException(TransformException.FATAL_LEVEL, ex);
		}
	}

	public void startElement(String name) throws SAXException
	{
		// Elements carry no namespace or attributes; the name serves as both local and qualified
		// name.
		contentHandler.startElement(EMPTY, name, name, null);
	}
	public void endElement(String name) throws SAXException
	{
		contentHandler.endElement(EMPTY, name, name);
	}

	public void outputElement(Element element) throws TransformException
	{
		List elements = new ArrayList();
		elements.add(element);
		outputElements(elements);
	}

	public ParameterInputSource getInputSource()
	{
		return inputSource;
	}

	public void outputElements(List elements) throws TransformException
	{
		try
		{
			outputter.output(elements);
		}
		catch (Exception ex)
		{
			throw new TransformException(TransformException.FATAL_LEVEL, ex);
		}
	}
	/**
	 * Returns the cached parser or builds one from the source's format and VALIDATING flag, copies
	 * each attribute in as a property, and adds FILEPATHS and TEMPLATESYSTEMID from the handler's
	 * context; parseInputs does the caching.
	 */
	private TransformReader getParser(int i) throws ParserException, LicenseException
	{
		TransformReader parser = (TransformReader) parsers[i];
		if (parser == null)
		{
			SourceInput source = (SourceInput) inputs.get(i);
			String format = source.getFormat();
			VariableExpression val = (VariableExpression) source.getAttributes().get(
					"validating".toUpperCase());
			// Validation is on only when VALIDATING evaluates to true, ignoring case; an absent
			// attribute means off.
			boolean validate = (val != null && "TRUE".equalsIgnoreCase(val.evaluate()) ? 
				true : false);
			parser = ParserFactory.createParser(format, validate, true);
			Map attrMap = source.getAttributes();
			for (Iterator it = attrMap.keySet().iterator(); it.hasNext();)
			{
				String key = (String) it.next();
				// These two keys hold raw objects rather than VariableExpressions, so they pass
				// through unevaluated; every other value is evaluated to a string.
				if ("INPUT_STRUCTURE".equals(key) ||
					TransformConstants.elementTypeNames[0].toUpperCase().equals(key))
					parser.setProperty(key, attrMap.get(key));
				else
				parser.setProperty(key, ((VariableExpression) attrMap.get(key)).evaluate());
			}
			// contentHandler must be a SaxEventHandler here, or the cast throws
			// ClassCastException.
			Configure configure = ((SaxEventHandler) contentHandler).getContext();
			boolean isRelative = configure.isRelativePaths();
			parser.setProperty(
					"filePaths".toUpperCase(), new Boolean(isRelative));
			parser.setProperty("templateSystemId".toUpperCase(),
					configure.getConfigName());
		}
		return parser;
	}
	/**
	 * Prefers the reader, then the byte stream, then the system id; when a reader or stream is
	 * used, the system id is not copied into the InputSource.
	 */
	public InputSource toInputSource(StreamSource source) throws LicenseException
	{
		InputSource inputSource = null;
		if (source.getReader() != null)
			inputSource = new InputSource(source.getReader());
		else if (source.getInputStream() != null)
			inputSource = new InputSource(source.getInputStream());
		else
			inputSource = new InputSource(source.getSystemId());
		return inputSource;
	}

	/**
	 * The name is upper-cased to match the attribute keys; an absent attribute leaves varValue
	 * null, and evaluate then throws NullPointerException.
	 */
	public String getParameterValue(int index, String name) throws LicenseException
	{
		Map parameter = ((SourceInput) inputs.get(index)).getAttributes();
		VariableExpression varValue = (VariableExpression) parameter.get(name.toUpperCase());
		return varValue.evaluate();
	}

	public String getValue(Map parameter, String name) throws LicenseException
	{
		return ((VariableExpression) parameter.get(name)).evaluate();
	}

	/**
	 * Splits a slash-separated path into segments and always skips the first character, so
	 * keyNames must start with a slash; e.g. "/ORDER/ITEM/ID" finds slashes at 6 and 11 and yields
	 * ORDER, ITEM, ID.
	 */
	public void setKeyPath(String keyNames, int index)
	{
		int pos = 1;
		ArrayList names = new ArrayList();
		int start = 1;
		//parse and split into elements
		while ((pos = keyNames.indexOf("/", pos)) != -1)
		{
			names.add(keyNames.substring(start, pos));
			pos++;
			start = pos;
		}
		names.add(keyNames.substring(start));
		int size = names.size();
		keyPaths[index] = new String[size];
		keyPaths[index] = (String[]) names.toArray(keyPaths[index]);
	}
}
