/*
 * Implements IPdfAcroFormAdapter without reading or writing any PDF. getValuesOnPage gives a new
 * empty map, the other field and value getters return null, and the page count is 0. setOutput
 * only records its stream and flatten flag, and the other methods change nothing.
 */
package com.selverix.transform.util.pdf;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelverixPdfAcroForm implements IPdfAcroFormAdapter {

	private OutputStream m_output;
	private boolean      m_flatten; 	
	
	public void appendPages(IPdfAcroFormAdapter acroFormAdapter)
			throws Exception {
		int     childPageNo;
		
		// Adding one turns the count into an exclusive bound, so n runs over the 1-based page
		// numbers 1 to count; for a three-page adapter n takes 1, 2 and 3.
		childPageNo = acroFormAdapter.getPageCount() + 1;
		
		for(int n = 1; n < childPageNo; n++)
			{
			}
		}

	public void deleteDuplicatedPages() throws Exception {

	}

	public void duplicatePage(int pageNum, Map catalogMap, int insertBefore)
			throws Exception {

	}

	public List getFields() throws Exception {
		return null;
	}

	public List getFieldsOnPage(int pageNum) throws Exception {
		return null;
	}

	public List getFieldsOnPageWithRealNames(int pageNum) throws Exception {
		// Delegates, so it gives whatever getFieldsOnPage gives, which is null here.
		return getFieldsOnPage(pageNum);
	}

	public int getPageCount() throws Exception {
		return 0;
	}

	public Map getValues() throws Exception {
		return null;
	}

	public Map getValuesWithRealNames() throws Exception {
		return null;
	}

	public void open(String fname) throws Exception {

	}

	public void open(InputStream inputStream) throws Exception {

	}

	public void setDetachGroupedFields(boolean tf) {

	}

	public void setFieldValue(Map fieldMap, int pageNum) throws Exception {

	}

	public Map getValuesOnPage(int pageNum) throws Exception 
		{
		// A fresh HashMap on each call, so unlike getValues the caller receives an empty map
		// rather than null.
		Map result = new HashMap();
		
		// not implemented
		return result;
		}


	public void setRetainOtherFields(boolean tf) {

	}

	public void setOutput(OutputStream stream, boolean flatten)
			throws Exception {
		m_output = stream;
		m_flatten = flatten;
	}

	public void write() throws Exception {
		
		}
	public void appendTxt2Pdf( String txt, int[] pagePos)
       throws Exception
       {
       
       }

}
