/*
 * Holds where a parse error sits in a canvas source or target, and renders it as an HTML link
 * whose href joins the system id, side, line and character range, or as the bare message when the
 * line is not positive.
 */
package com.selverix.transform;

/**
 * define a clickable location to a part of a canvas's source or target system ID for a
 * parsing error.
 */
public class ErrorLocator {
	public static String m_targetId;
	private String m_systemId;
	private boolean m_isSource;
	private int m_lineNumber;
	private int m_charFrom;
	private int m_len;
	private String m_errorMessage;
	public ErrorLocator(String systemId, boolean isSource, int lineNumber,
	                    	int charFrom, int len, String errorMessage) {
		// A null system id becomes "file:/"; negative line numbers and start offsets are clamped
		// to zero.
		m_systemId = (systemId == null)?"file:/":systemId ;
		m_isSource = isSource;
		m_lineNumber = (0 > lineNumber)?0:lineNumber;
		m_charFrom = (0 <= charFrom)?charFrom:0;
		m_len = len;
		m_errorMessage = errorMessage;
	}

	public String toString() {
		String ret;
		if (0 < m_lineNumber) {
			StringBuffer sb = new StringBuffer ();
			sb.append ("<a href=\"");
			sb.append (m_systemId);
			sb.append ("/").append (m_isSource);
			// Every target locator uses the one shared static target id here.
			sb.append ("/").append (m_isSource?"PRIMITIVE":m_targetId);
			sb.append ("/").append (m_lineNumber);
			sb.append ("/").append (m_charFrom);
			// The end offset is inclusive: charFrom 5 with len 3 gives 7; a negative length writes
			// 0.
			sb.append ("/").append (m_len < 0?0:m_charFrom + m_len - 1);
			sb.append ("\">");
			sb.append (m_errorMessage).append ("</a>");
			ret = sb.toString ();
		} else {
			ret =  m_errorMessage;
		}
		return ret;
	}
	public String getSystemId(){
		return m_systemId;
	
	}
	public boolean isSource(){
		return m_isSource;
	
	}
	public int getLineNumber(){
		return m_lineNumber;
	
	}
	public int getCharFrom(){
		return m_charFrom;
	
	}
	/**
	 * Returns the raw length passed in, not the end offset that toString writes.
	 */
	public int getCharTo(){
		return m_len;
	
	}
	public String getErrorMessage(){
		return m_errorMessage;
	
	}

}
