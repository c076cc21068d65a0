/*
 * Opens the input stream through a PDF AcroForm adapter, gathers the form fields of every page,
 * joins them with the field values into a single JDOM element and replays that element to the
 * content handler through SAXOutputter. The stream is closed when parsing ends, and any failure
 * becomes an ERROR ParserException.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.pdf.IPdfAcroFormAdapter;
import com.selverix.transform.util.pdf.PDFStructureLoader;
import com.selverix.transform.util.pdf.PdfAcroFormAdapter;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.SAXOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the form fields of a PDF document and reports them as SAX events.
 */
public class PdfParser extends AbstractDocumentParser{
	private static final String PARSER_NAME = "PDFParser";

	private PdfParser(boolean validate, boolean isIterator) {
		enabled = validate;
		parsing = isIterator;
	}

	public static PdfParser create(boolean validate, boolean isIterator) {
		return new PdfParser(validate, isIterator);
	}

	/**
	 * Gets the parser's name.
	 *
	 * @return the name as a String.
	 */
	public String getParserName() {
		return PARSER_NAME;
	}
	
	public void parseImpl(InputSource is) throws IOException, ParserException{
		try{
			try(InputStream io = ParserHelper.getInputStreamFromInputSource(is)){
				IPdfAcroFormAdapter acrobat = PdfAcroFormAdapter.getInstance();
				acrobat.open(io);
				int pageCount = acrobat.getPageCount();
				List fields = new ArrayList<>();
				// Pages are numbered from 1, so the bound is pageCount + 1; with 3 pages the loop
				// asks for pages 1, 2 and 3, and a document with no pages leaves the field list
				// empty. A page returning null adds nothing.
				for (int i = 1; i < (pageCount + 1); i++) {
					List subfields = acrobat.getFieldsOnPageWithRealNames(i);
					if (subfields != null) {
						fields.addAll(subfields);
					}
				}

				Element dom = PDFStructureLoader.getElementWithValue(acrobat.getValuesWithRealNames(), fields);
				SAXOutputter saxOut = new SAXOutputter(contentHandler);
				List<Element> eles = new ArrayList<>();
				eles.add(dom);
				saxOut.output(eles);
			}

		}catch(SAXException se){
			throw new ParserException("ERROR", se);
		}catch(Exception ce){
			ce.printStackTrace();
			throw new ParserException("ERROR", ce);
		}
	}
}
