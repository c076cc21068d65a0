package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The DomParser parses a DOM tree. The document is serialized and parsed
 * again with a SAX parser, so that the resulting SAX events are sent to the
 * content handler. Only a Document object is parsed; any other object is
 * ignored, as is a content handler that is not a DefaultHandler.
 *
 * @see AbstractDocumentParser
 */
public class DomParser extends AbstractDocumentParser {

	/** The parser's name. **/
	private static final String PARSER_NAME = "DOMParser";

	/**
	 * Constructs a DomParser.
	 * @throws  ParserException if something goes wrong.
	 */
	public DomParser ( ) throws ParserException {

	}  // end constructor

	/**
	 * Returns the parser's name for logging purposes.
	 *
	 * @return  the parser's name
	 */
	@Override
	public String getParserName() {
		return PARSER_NAME;
	}  // end getParserName

	/**
	 * Does nothing; this parser only parses DOM trees.
	 * @param input     the input source
	 * @throws IOException if an error occurs parsing the document.
	 * @throws ParserException if an error occurs parsing the document.
	 */
	@Override
	void parseImpl(InputSource input)
			throws IOException, ParserException {
		return;

	}  // end parseImpl

	/**
	 * implement parsing document
	 * @param object    DOM tree
	 * @throws IOException if an error occurs parsing the document.
	 * @throws ParserException if an error occurs parsing the document.
	 */
	@Override
	void parseObjectImpl(Object object) throws ParserException, java.io.IOException {

		// Only a DefaultHandler can be passed to SAXParser.parse, so any other content handler
		// makes this call return without output or error.
		if (!(super.contentHandler instanceof DefaultHandler)) return;

		try {

			// Objects that are not a Document fall through with no events and no exception.
			if (object instanceof Document) {
				TransformerFactory tFactory = TransformerFactory.newInstance();
				try {
					// All settings share one try block, so the first one the factory rejects skips
					// every setting after it. Transformation then continues with whatever was
					// applied.
					tFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
					tFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					tFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					tFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					tFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
				} catch (Exception ex) {
					// settings the transformer implementation does not support are ignored
				}

				Transformer transformer = tFactory.newTransformer();
				// Indentation adds whitespace text between elements, which the handler receives as
				// characters events.
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");

				// Create a DOMSource object.
				DOMSource source = new DOMSource ( (Document) object);

				// Create a new ByteArrayOutputStream into which the DOM Tree will be serialized.
				// This stream will then be converted to a ByteArrayInputStream for consumption by 
				// the SAX parser.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				StreamResult result = new StreamResult (outputStream);

				// The whole tree is serialized into memory before parsing starts, so memory use
				// grows with the serialized size.
				transformer.transform(source, result);

				SAXParserFactory sf = SAXParserFactory.newInstance();
				try {
					// If the serialized output contains a DOCTYPE declaration, the parse fails
					// with a SAXException. A factory without this feature proceeds without it.
					sf.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Exception ex) {

				}
				// Namespace awareness makes the handler receive namespace URIs and local names.
				sf.setNamespaceAware(true);

				SAXParser sp = sf.newSAXParser();

				/* The contentHandler is used as a SAX handler. The raw serialized
				 * contents of the DOM tree are the input for the SAX parse
				 * operation.
				 */
				sp.parse( new ByteArrayInputStream (outputStream.toByteArray()),
						(DefaultHandler) super.contentHandler);

			}
		} catch (TransformerException e) {
			// Transformer and parser setup failures are reported with the generic level "ERROR".
			throw new ParserException("ERROR",
					e);
		} catch (ParserConfigurationException e) {
			throw new ParserException("ERROR",
					e);
		} catch (SAXException e) {
			// A handler may wrap a CascadeException in a SAXException. Its level, code and
			// arguments are carried over so the original error is reported instead of the generic
			// one.
			Exception f = e.getException();
			if (f != null) {
				if (f instanceof CascadeException) {
					CascadeException ce = (CascadeException) f;
					throw new ParserException(ce.getErrorLevel(), ce
							.getErrorCode(), ce.getformatArguments(), ce);
				}
			}
			throw new ParserException("ERROR",
					e);
		}
	}
}  // end DomParser
