package com.selverix.transform.util.pdf;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads an AcroForm PDF opened with open(), then builds an output from pages and text once
 * setOutput() has been called.
 */
public interface IPdfAcroFormAdapter {

	public abstract void open(String inFile) throws Exception;

	public abstract void open(InputStream in) throws Exception;

	public abstract int getPageCount() throws Exception;

	public abstract List getFields() throws Exception;

	public abstract List getFieldsOnPage(int page) throws Exception;

	/**
	 * Get the names of the fields on a page and unmodified.
	 */

	public abstract List getFieldsOnPageWithRealNames(int page) throws Exception;

	public abstract Map getValues() throws Exception;

	public abstract Map getValuesWithRealNames() throws Exception;

	public abstract void appendPages(IPdfAcroFormAdapter acroform)
			throws Exception;

	public abstract void duplicatePage(int pageNum, Map data, int index)
			throws Exception;

	public abstract void deleteDuplicatedPages() throws Exception;

	public abstract void setFieldValue(Map values, int pageNum) throws Exception;

	public abstract void setDetachGroupedFields(boolean detach);

	public abstract void setRetainOtherFields(boolean retain);

	/**
	 * flatten decides whether form fields stay editable or are written into the page content.
	 */
	public abstract void setOutput(OutputStream out, boolean flatten)
			throws Exception;

	/**
	 * write PdfReader's contents to the writer
	 */
	public abstract void write() throws Exception;

	/**
	 * @param txt
	 * @param formatter
	 *            , a int array: {columnCount, rowCount, marginTop, marginLeft,
	 *            fontSize, lineHeight, wordWrap:1-yes 0-no, tabSpace, R(red),
	 *            G(green), B(blue) } 
	 */
	public abstract void appendTxt2Pdf(String txt, int[] formatter)
			throws Exception;

	/**
	 * Get the values of the fields on a page.
	 * 
	 * @return Map of value keyed by field name.
	 */
	public abstract Map getValuesOnPage(int page) throws Exception;

}
