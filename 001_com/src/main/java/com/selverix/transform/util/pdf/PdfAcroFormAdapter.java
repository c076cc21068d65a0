package com.selverix.transform.util.pdf;

import com.selverix.framework.exceptions.GenericRuntimeException;

public class PdfAcroFormAdapter {
	private static final String PROPERTY_NAME = "pdfformapi";
	public static final String SELVERIX = "selverix";
	public static final String ITEXT = "itext";
	public static boolean iTextAPI;
	static {
		// Read once at class load. Only "selverix", in any case, disables iText, and getInstance()
		// then throws. Each call returns a new instance.
		String property = System.getProperty(PROPERTY_NAME, ITEXT);
		if(property.equalsIgnoreCase(SELVERIX)) {
			iTextAPI = false;
		} else {
			iTextAPI = true;
		}
	}
	
	public static IPdfAcroFormAdapter getInstance() {
		if(iTextAPI) {
			return new ITextPdfAcroForm();
		} else {
			throw new GenericRuntimeException("Selverix PDF acroform api currently not supported!"); 
		}
	}

}
