/*
 * Parses several configured sources and merges them into one SAX event stream for a
 * transformation. parseInputs must run first: it stores the parameter input source and evaluates
 * each source's ID attribute into sourceIds. execute then opens the root element and, for each
 * source, wraps that source's events in an element named by its id. It looks up the matching
 * javax.xml.transform Source in the parameter map and feeds it through the route that fits its
 * type. createParser builds a format-specific parser and copies the source's attributes into its
 * properties.
 */
package com.selverix.transform.parser;

import com.selverix.transform.AbstractMultiInput;
import com.selverix.transform.LicenseException;
import com.selverix.transform.ObjectSource;
import com.selverix.transform.ParameterInputSource;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.SourceInput;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dom.WrappedDOMException;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.util.xml.DomToSax;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
* Use this class when parsing is performed from within a transformation.
*/
public class SourceTransformer extends AbstractMultiInput
{

	public void execute() throws IOException, TransformException
	{
		ParameterInputSource k1;
		k1 = getInputSource();
		// k1 is already typed as ParameterInputSource, so this test fails only when it is null;
		// with no input, nothing is written.
		if (!(k1 instanceof ParameterInputSource))
		{
			return;
		}
		// The content handler must be a SaxEventHandler; its configuration supplies the path and
		// template settings to each parser.
		Configure config = ((SaxEventHandler)contentHandler).getContext();

		try
		{
			startElement(rootName);
			
			Map sources = k1.getParameters() ;
			// Relies on parseInputs having filled sourceIds, with one entry for each of the count
			// sources.
			for (int i = 0; i < count; i++)
			{
				startElement(sourceIds[i]);
				Source inputSource = (Source) sources.get(sourceIds[i]);

				// A parser is created and configured for each source, even though the SAXSource
				// and DOMSource branches below do not use it.
				TransformReader parser = createParser((SourceInput)inputs.get(i),config);
				parser.setErrorHandler(errorHandlers[i]);
				
				if (inputSource == null)
				{
					parser.setContentHandler(contentHandler);
					// With no Source for this id, the parser receives a null InputSource and
					// decides itself how to react.
					parser.parse((InputSource)null);
				}
				else if (inputSource instanceof StreamSource)
				{
					parser.setContentHandler(contentHandler);
					parser.parse(toInputSource((StreamSource)inputSource));
				}
				else if (inputSource instanceof SAXSource)
				{
					SAXSource saxSource = (SAXSource)inputSource;
					// A SAXSource uses its own reader, or a default one if it has none, with errors
					// routed through an ErrorReporter around this source's handler.
					XMLReader reader = saxSource.getXMLReader();
					if (reader == null)
					{
						reader = XMLReaderFactory.createXMLReader();
					}
					reader.setContentHandler(contentHandler);
					reader.setErrorHandler(new ErrorReporter(errorHandlers[i]));
					reader.parse(saxSource.getInputSource());
				}
				else if (inputSource instanceof DOMSource)
				{
					DOMSource domSource = (DOMSource)inputSource;
					// A DOM node is replayed as SAX events directly, without the per-source parser
					// or error handler.
					DomToSax dom_sax = new DomToSax(contentHandler);
					dom_sax.transform( domSource.getNode() );
				}
				else if (inputSource instanceof ObjectSource)
				{
					ObjectSource os = (ObjectSource) inputSource;
					parser.setContentHandler(contentHandler);
					// A held object is marshalled through process; otherwise the system id is
					// parsed as a stream. If neither is set, only the empty wrapper element is
					// written.
					if (os.getValue() != null)
					{
						parser.process(os.getValue());
					}
					else if (os.getSystemId() != null)
					{
						InputSource saxSource = toInputSource(new StreamSource(os.getSystemId()));
						parser.parse(saxSource);
					}
				}
				endElement(sourceIds[i]);
			}
			endElement(rootName);
		}
		catch (WrappedDOMException me)
		{
			// Wrap the message with the original level and error code
			throw new TransformException(me.getTransformException().getLevel(), me.getTransformException().getErrorCode(), me);
		}
		catch (SAXException saxe)
		{
			// SAX errors from any source abort the whole run and are rethrown at ERROR level.
			throw new TransformException("ERROR", saxe);
		}

	}


	/**
	 * Create one parser
	 * @param source the configured source
	 * @param config the transformation configuration
	 * @return the parser for the source's format
	 * @throws ParserException
	 * @throws LicenseException
	 */
	private TransformReader createParser(SourceInput source,Configure config)
		throws ParserException, LicenseException
	{
		String format = source.getFormat(); 

		TransformReader parser = null;
		
		boolean validate = false;
		
		// Only the value TRUE, in any case, turns validation on; a missing attribute leaves it
		// off.
		VariableExpression val = ((VariableExpression)source.getAttributes().get("validating".toUpperCase()));
		if (val != null)
		{
			if ("TRUE".equalsIgnoreCase(val.evaluate()))
			{
				validate = true;
			}
		}

		// parser is always null at this point, so the factory call always runs.
		if (parser == null)
		{
			//create parser by source's format
			parser = ParserFactory.createParser(format, validate);
		}
		
		Map attrMap = source.getAttributes();
		Iterator it = attrMap.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();
			// Each attribute except INPUT_STRUCTURE and the upper-cased first element type name is
			// evaluated to a string; those two are stored as their unevaluated objects.
			if (!"INPUT_STRUCTURE".equals(key) && !TransformConstants.elementTypeNames[0].toUpperCase().equals(key))
			{
				parser.setProperty(key,((VariableExpression)attrMap.get(key)).evaluate());
			}
			else
			{
				parser.setProperty(key,attrMap.get(key));
			}
		}
		
		// Set after the attribute loop, so these two override any attribute that uses the same
		// key.
		parser.setProperty("filePaths".toUpperCase(), new Boolean(config.isRelativePaths()));
		parser.setProperty("templateSystemId".toUpperCase(), config.getConfigName());
		
		return parser;
	}

	/**
	 * Stores the input source and collects the id of each configured source.
	 */
	public void parseInputs(ParameterInputSource inputSource) throws TransformException
	{
		this.inputSource = inputSource;
		sourceIds = new String[count];
		for (int i = 0; i < count; i++)
		{
			SourceInput source = (SourceInput) inputs.get(i);
			Map attrMap = source.getAttributes();

			// Each source needs an ID attribute; without one, get returns null and the evaluate
			// call throws a NullPointerException.
			sourceIds[i] = ((VariableExpression)attrMap.get("id".toUpperCase())).evaluate();

		}
	}
}
