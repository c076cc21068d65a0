/*
 * Turns a PDF's form fields into SAX events. parse reads the whole input into memory and opens it
 * as a PdfAcroForm. It gathers the field names of each page and builds a JDOM element from the
 * form's values and those names. That element is then streamed to the content handler. Instances
 * are made only through create.
 */
package com.selverix.transform.parser;

import com.selverix.d2e.transform.component.pdf.parser.PdfAcroForm;
import com.selverix.transform.util.xml.ReaderFactory;
import com.selverix.transform.util.pdfform.PdfFieldTree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.SAXOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses PDF files. Mainly, this amounts to parsing the form field elements.
 */
public class PdfParser extends AbstractParser
{
	private static final String PARSER_NAME = "PDFParser";

	/**
	 * validate becomes the inherited strict flag.
	 */
	private PdfParser(boolean validate, boolean ignoreErrors)
	{
		strict = validate;
		this.ignoreErrors = ignoreErrors;
	}

	public static PdfParser create(boolean validate, boolean ignoreErrors)
	{
		return new PdfParser(validate,ignoreErrors);
	}

	public String getName2()
	{
		return PARSER_NAME;
	}

	public void parse(InputSource source) throws IOException, ParserException
		{
			InputStream inputStream = ReaderFactory.openStream(source);
	
			try
			{
				PdfAcroForm form = new PdfAcroForm();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				// Reads in 8192-byte chunks until end of stream, because open needs the complete
				// byte array and its length.
				for (int n; (n = inputStream.read(chunk)) != -1; )
				{
					buffer.write(chunk, 0, n);
				}
				byte[] data = buffer.toByteArray();
				form.open(new ByteArrayInputStream(data),data.length);
				List allFieldNames = new ArrayList();
				// One past the page count, so the loop covers pages 1 through N inclusive; for
				// example, 3 pages give i = 1, 2, 3.
				int pageCount = form.getPageCount() + 1;
				for (int i = 1; i < pageCount; i++)
				{
					List fields = form.getFieldsOnPage(i);
					// Pages whose field list is null add nothing.
					if (fields != null) {
						allFieldNames.addAll(fields);
					}
				}
				Element builder = PdfFieldTree.buildDocument(form.getValues(),allFieldNames);
	
				SAXOutputter saxOutputter = new SAXOutputter(contentHandler);
				List elements = new ArrayList();
				elements.add(builder);
				// The outputter receives a list holding the single built element, and endDocument
				// is sent explicitly after it.
				saxOutputter.output(elements);		
				contentHandler.endDocument();
			}
	        catch (SAXException saxe)
	        {
	            // SAX failures get their own catch; every other exception also has its stack trace
	            // printed before being wrapped.
	            throw new ParserException("ERROR", saxe);
	        }
            catch (Exception ce)
            {
            	ce.printStackTrace();
            	throw new ParserException("ERROR", ce);
            }
            finally
            {
	            // Closes the input whether parsing succeeds or fails; openStream is outside the
	            // try, so a failure there leaves nothing to close.
	            inputStream.close();
            }
		}
	}
