/*
 * Bridges SAX parser callbacks to the transform error handler. Each of the three callbacks formats
 * the parse position and message, wraps it in a CascadeException tagged WARN, ERROR or
 * FATAL_ERROR, and hands it to the handler. If the handler rejects the problem by throwing a
 * CascadeException, that exception is rethrown inside a SAXException. XMLParser.parseImpl unwraps
 * it from there to keep its original level and code.
 */
package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;

/**
 * Adapts a transform ErrorHandler to the SAX ErrorHandler interface.
 * Each SAX problem is passed on as a CascadeException carrying its level.
 */

public class SaxErrorHandlerAdapter
	implements org.xml.sax.ErrorHandler
{
	private com.selverix.transform.ErrorHandler handler;

	public SaxErrorHandlerAdapter(com.selverix.transform.ErrorHandler hand)
	{
		this.handler = hand;
	}

	/**
	 * Reports warnings at WARN level.
	 */
	@Override
	public void warning(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
	{
		try {

			handler.handleException(new CascadeException("WARN", new org.xml.sax.SAXException(formatMessage(e))));

		}
		catch (CascadeException ce) {
			throw new org.xml.sax.SAXException(ce);
		}
	}


   /**
    * Reports recoverable errors at ERROR level.
    */
	@Override
	public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
	{
		try {

			handler.handleException(new CascadeException("ERROR", new org.xml.sax.SAXException(formatMessage(e))));

		}
		catch (CascadeException ce) {
         throw new org.xml.sax.SAXException(ce);
		}
	}

	@Override
	public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
	{
		try {

			handler.handleException(new CascadeException("FATAL_ERROR", new org.xml.sax.SAXException(formatMessage(e))));
		}
		catch (CascadeException ce) {
			throw new org.xml.sax.SAXException(ce);
		}
	}

	protected String formatMessage(org.xml.sax.SAXParseException e)
	{
		// Produces "systemId:line:column: message" plus a newline, for example "in.xml:12:5: bad
		// tag\n"; a null system id is appended as the text "null".
		StringBuffer sb = new StringBuffer(1024);
		String systemId = e.getSystemId();
		sb.append(systemId).append(':').append(e.getLineNumber()).append(':')
				.append(e.getColumnNumber()).append(": ")
				.append(e.getMessage()).append("\n");

		return sb.toString();
	}
}
