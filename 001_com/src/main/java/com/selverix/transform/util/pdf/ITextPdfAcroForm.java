package com.selverix.transform.util.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PushbuttonField;
import com.selverix.framework.component.XDoc;
import com.selverix.transform.util.xdoc.XDocEncoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Verifier;

/**
 * iText-backed adapter. Call open() first, because the writer reads page size and PDF version from
 * m_reader. Then call setOutput(), because m_copy is null until then. Calls that add pages follow,
 * and write() comes last.
 */
public class ITextPdfAcroForm implements IPdfAcroFormAdapter {
	private PdfReader m_reader;

	private PdfWriter m_copy;

	private boolean m_flatten;

	/**
	 * XML-valid name -> name as in the file.
	 */
	private Map m_replacedNames;

	/**
	 * Name as in the file -> XML-valid name. Holds only names that had to change.
	 */
	private Map m_originalNames;

	private XDoc m_xdoc;
	
	/**
	 * Reads the outer m_flatten and m_reader when constructed, so setOutput() assigns m_flatten
	 * before creating it.
	 */
	private class PdfWriter {
		//  Use either PdfCopy or PdfCopyFields depending
		// on the value of flatten, which is set by the user.
	    private PdfCopy  m_copyFile;
		private PdfCopyFields m_copyFields;
		
		Document m_document;
		
        PdfWriter(OutputStream output) throws Exception{
        	if (m_flatten) {
            	// The document starts at the size of the source's first page, with its rotation
            	// applied.
            	m_document = new Document(m_reader.getPageSizeWithRotation(1));
                this.m_copyFile = new PdfCopy(m_document, output);
                m_copyFile.setPdfVersion(m_reader.getPdfVersion());
                m_document.open();
        	} else {
        		this.m_copyFields = new PdfCopyFields(output,
        				m_reader.getPdfVersion());
        		m_copyFields.open();
        	}
        }
        void addDocument(PdfReader reader) throws Exception {
        	if (m_flatten) {
        		int pageCount = reader.getNumberOfPages();
        		PdfImportedPage page;
        		PdfReader readerClone = reader;
        		// Page numbers are 1-based. The pre-increment yields 1..pageCount.
        		for(int pageNumber = 0; pageNumber < pageCount;) {
        			page = m_copyFile.getImportedPage(readerClone, ++pageNumber);
        			m_copyFile.addPage(page);
        		}
        		readerClone.getAcroForm();
        		// Releases this reader from the copy after all of its pages have been imported.
        		m_copyFile.freeReader(readerClone);
        		
        	} else {
        	    m_copyFields.addDocument(reader);
        	}
        }
        void close() {
        	String js;
			try {
				// Only the opened source's document-level JavaScript goes to the output.
				// IOException is wrapped because close() declares no checked exception.
				js = m_reader.getJavaScript();
			} catch (IOException e) {
				throw new RuntimeException("Failed to read java script.", e);
			}
        	if (m_flatten) {
        		if (js != null) {
        		    m_copyFile.addJavaScript(js);
        		}
        		m_document.close();
        	} else {
        		if (js != null) {
        		    m_copyFields.addJavaScript(js);
        		}
        		m_copyFields.close();
        	}
        }
	}

	public void appendPages(IPdfAcroFormAdapter acroForm) throws Exception {
		// Works only when acroForm is an ITextPdfAcroForm. If its output went to a caller's
		// stream, getPdfInput() returns null and nothing is appended.
		InputStream input = ((ITextPdfAcroForm) acroForm).getPdfInput();
		if (input != null) {
			PdfReader reader = new PdfReader(input);
			m_copy.addDocument(reader);
		}
	}

	/**
	 * Renders the text into an in-memory XDoc, reads it back as a PDF and appends it. A null
	 * formatter uses default margins with word wrap on. Otherwise formatter needs at least 11
	 * entries.
	 */
	public void appendTxt2Pdf(String txt, int[] formatter)
			throws Exception {

		XDoc xdoc = new XDoc();
		Text2Pdf t2p = null;
		if (formatter == null) {
			t2p = new Text2Pdf(xdoc.obtainOutputStream());
			t2p.setWordWrap(true);
		} else {
			int marginTop = formatter[2];
			int marginLeft = formatter[3];
			t2p = new Text2Pdf(marginLeft, marginTop, xdoc.obtainOutputStream());

			setFormatter(t2p, formatter);
		}

		t2p.appendText(txt);
		t2p.close();

		PdfReader reader = new PdfReader(xdoc.obtainInputStream());
		m_copy.addDocument(reader);
	}

	public void deleteDuplicatedPages() throws Exception{

	}

	/**
	 * Copies one page into its own PDF and fills its fields from data. It flattens the page if
	 * requested and appends the result, so each call adds one page.
	 */
	public void duplicatePage(int pageNum, Map data, int index)
			throws Exception {

		Document document = new Document();
		ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
		
		PdfCopyFields copy = new PdfCopyFields(os);
		// The page-range string picks only page pageNum, which is 1-based.
		copy.addDocument(m_reader, ""+pageNum);
		copy.close();
		
		PdfReader reader = new PdfReader(os.toByteArray());
		// toByteArray() has already copied the bytes, so the buffer can be reused for the
		// stamper's output.
		os.reset();

		PdfStamper stamp = new PdfStamper(reader, os);
		AcroFields fields = stamp.getAcroFields();

		HashMap fldmap = fields.getFields();

		String[] names = (String[]) fldmap.keySet().toArray(new String[0]);
		// For each field in the matching page.
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			
			// Callers key data by the XML-valid name whenever the file's name had to change.
			String newName = (String) m_originalNames.get(name);
			if (newName == null) {
				newName = name;
			}
			// The name may be different from the name as in the input file
			// which is used
			// by the user when invoking PdfUtil.
			String value = (String) data.get(newName);

			fields.getField(name);
			// Fields with no entry in data keep their current value.
			if (value != null) {
				int type = fields.getFieldType(name);
				// Other fields have an automatic translation.
				if(type == AcroFields.FIELD_TYPE_PUSHBUTTON) {
					// Its really an image.
					byte[] encodedData = value.getBytes();
					// A pushbutton's value is encoded image text. getBytes() uses the platform
					// charset before XDocEncoding decodes it.
					byte[] bytes = XDocEncoding.processEncoding(
							2,  encodedData, 0,
							encodedData.length);
					Image image = Image.getInstance(bytes);
					PushbuttonField newBtn = fields
							.getNewPushbuttonFromField(name);
					newBtn.setLayout(PushbuttonField.LAYOUT_ICON_ONLY);
					newBtn.setProportionalIcon(true);
					newBtn.setImage(image);

					// The button is replaced by one that shows only the image, scaled
					// proportionally.
					fields.replacePushbuttonField(name, newBtn.getField());
				} else {
					// Its some other field.
					fields.setField(name, value);
				}
			}
		}
		// This gets the form contents into the page.
		stamp.setFormFlattening(m_flatten);
		stamp.close();

		reader = new PdfReader(os.toByteArray());
		m_copy.addDocument(reader);
	}

	/**
	 * Returns XML-valid names and fills the translation maps. The maps are never cleared here, so
	 * entries from earlier calls stay.
	 */
	public List getFields() throws Exception {
		Map fields = m_reader.getAcroFields().getFields();

		List n = new ArrayList();
		Iterator it = fields.keySet().iterator();

		for (; it.hasNext();) {
			String originalField = (String) it.next();
			String field = originalField;
			char invalidChar;
			// Replace invalid characters until the name is a valid XML name.
			while ((invalidChar = checkElementName(field)) != '\0') {
				// replace() changes every occurrence, not only the first. For example, "1a 1"
				// becomes "_a _" and then "_a__". The loop ends because '_' is always valid. An
				// empty or blank name throws.
				field = field.replace(invalidChar, '_');
			}
			
			// When two file names reduce to the same valid name, only the first is mapped. The
			// list may then hold that name twice.
			if (!field.equals(originalField) && !m_replacedNames.containsKey(field)) {
				// This name is different and is not a duplicate.
				m_replacedNames.put(field, originalField);
				m_originalNames.put(originalField, field);
			}
			n.add(field);
		}
		return n;
	}

	/**
	 * page is 1-based. Names are returned in their XML-valid form where one exists.
	 */
	public List getFieldsOnPage(int page) throws Exception {

		ArrayList names = new ArrayList();
		Integer iPage = new Integer(page);
		Map fields = m_reader.getAcroFields().getFields();
		Iterator it = fields.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			AcroFields.Item item = (AcroFields.Item) fields.get(name);
			// Retrieve the pages specific to this field.
			if (item.page.contains(iPage)) {
				// Add it if its listed for this page.
				// Use its translated name if it was translated.
				Object originalName = m_originalNames.get(name);
				if (originalName != null) {
					names.add(originalName);
				} else {
					names.add(name);
				}
			}
		}

		return names;

	}
	
	public List getFieldsOnPageWithRealNames(int page) throws Exception {

		ArrayList names = new ArrayList();
		Integer iPage = new Integer(page);
		Map fields = m_reader.getAcroFields().getFields();
		Iterator it = fields.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			AcroFields.Item item = (AcroFields.Item) fields.get(name);
			// Retrieve the pages specific to this field.
			if (item.page.contains(iPage)) {
				// Add it if its listed for this page.
				// Keep the name as it is in the file.
				names.add(name);
			}
		}

		return names;

	}

	public int getPageCount() throws Exception {

		return m_reader.getNumberOfPages();
	}

	/**
	 * Keys are XML-valid names, so they match getFields().
	 */
	public Map getValues() throws Exception {
		Map retVal = new HashMap();
		AcroFields acroForm = m_reader.getAcroFields();
		Iterator iter = acroForm.getFields().keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = acroForm.getField(key);
			String translatedName = (String) m_originalNames.get(key);
			if (translatedName != null) {
				key = translatedName;
			}
			retVal.put(key, value);
		}
		return retVal;
	}

	public Map getValuesWithRealNames() throws Exception {
		Map retVal = new HashMap();
		AcroFields acroForm = m_reader.getAcroFields();
		Iterator iter = acroForm.getFields().keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = acroForm.getField(key);
			retVal.put(key, value);
		}
		return retVal;
	}


	public Map getValuesOnPage(int page) throws Exception {

		Map retVal = new HashMap();

		return retVal;

	}

	/**
	 * Resets the name maps for the new source and fills them at once, so translation works before
	 * any caller asks for fields.
	 */
	public void open(String inFile) throws Exception {
		m_reader = new PdfReader(inFile);
		m_replacedNames = new HashMap();
		m_originalNames = new HashMap();
		// One time initialization.
		getFields();
	}

	public void open(InputStream in) throws Exception {
		m_reader = new PdfReader(in);
		m_replacedNames = new HashMap();
		m_originalNames = new HashMap();
		// One time initialization.
		getFields();
	}


	public void setDetachGroupedFields(boolean detach) {

	}

	/**
	 * The page is duplicated with the values rather than filled in place, so each call appends one
	 * more page.
	 */
	public void setFieldValue(Map values, int currentPage) throws Exception {
		// For now, just duplicate the given page
		// in the current implementation.
		duplicatePage(currentPage, values, currentPage-1);
	}

	public void setRetainOtherFields(boolean retain) {

	}

    /**
     * Must follow open(). With a null out, the result stays in m_xdoc so another adapter can
     * append it via appendPages().
     */
    public void setOutput(OutputStream out, boolean flatten) throws Exception{
    	// There are two scenarios here.
    	// Writing to some place provided by the user, in which case out is non-null.
    	// and writing to our own XDoc, in which case a new one will be created.
    	OutputStream output = out;
    	if (output == null) {
    		// No output was defined.  Write to an XDoc.
            m_xdoc = new XDoc();
            output = m_xdoc.obtainOutputStream();
    	} else {
    		m_xdoc = null;
    	}
        m_flatten = flatten;
        m_copy = new PdfWriter(output);
    }

    /**
     * Ends the output. No pages can be added after this.
     */
    public void write() throws Exception{
    	m_copy.close();
    }

    /**
     * Get the pdf's contents. (only in the case of appending pdfs)
     * @return an InputStream, or null if the output was given by the user.
     */
    private InputStream getPdfInput(){
    	InputStream retVal = null;
    	if (m_xdoc != null) {
    		retVal = m_xdoc.obtainInputStream();
    	}
    	return retVal;
    }
    
	/**
	 * Margins (indices 2 and 3) were already passed to the constructor. Word wrap is on only for
	 * the value 1.
	 */
	private void setFormatter(Text2Pdf t2p, int[] formatter) throws IOException {

		t2p.setColumnCount(formatter[0]);
		t2p.setRowCount(formatter[1]);
		t2p.setFontSize(formatter[4]);
		t2p.setLineHeight(formatter[5]);
		if (formatter[6] == 1)
			t2p.setWordWrap(true);
		else
			t2p.setWordWrap(false);

		t2p.setTabSpace(formatter[7]);
		
		t2p.setFontColor(formatter[8], formatter[9], formatter[10]);

	}
	
	
	/**
	 * Check if a string conforms to the xml name spec.  Returns the first
	 * offending character, or '\0' if the name is valid.
	 * @param name
	 */
	private char checkElementName(String name) {
		// Returns the first offending character, so callers can replace it and check again.
		char ret = '\0';
		if (name == null || name.length() == 0
				|| name.trim().equals(""))
			throw new RuntimeException(
					"XML names cannot be null or empty");
		char first = name.charAt(0);
		if (!Verifier.isXMLNameStartCharacter(first)) {
			return first;
		} else {
			int len = name.length();
			for (int i = 1; i < len; i++) {
				char c = name.charAt(i);
				if (!Verifier.isXMLNameCharacter(c)) {
					return c;
				}
			}
			// Colon is legal for xml, but is rejected here as well.
			if (name.indexOf(":") != -1) {
				return ':';
			}

		}
		return ret;
	}


}
