/*
 * Holds a built functional acknowledgement as header, body and footer text plus its status code;
 * getFile joins them header, body, footer, while the constructor takes footer before body.
 */
package com.selverix.transform.util.edi;

public class _997Information {
	private String m_header;
	private String m_footer;
	private String m_body;
	private char errorCode;


	public _997Information(String header, String footer, String body,
			char errorCode) {
		m_header=header;
		m_footer=footer;
		m_body=body;
		this.errorCode=errorCode;
	}

	public char getErrorCode() {

		return errorCode;
	}

	public void setErrorCode(char c) {
		errorCode=c;
	}

  public String getFile() {
  	
  	return m_header+m_body+m_footer;
  	
  }

  public String getHeader() {
    return m_header;
  }

  public String getFooter() {

    return m_footer;
  }

  public String getBody() {

    return m_body;
  }

}
