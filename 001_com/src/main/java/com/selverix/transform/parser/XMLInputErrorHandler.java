/*
 * Adapts SAX error callbacks to the program's own error handler. Each severity formats the parse
 * location and message, wraps it in a SAXException inside a CascadeException with level WARN,
 * ERROR or FATAL_ERROR, and passes it on. If the handler throws a CascadeException, it is rethrown
 * as a SAXException, which ends the parse.
 */
package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLInputErrorHandler implements ErrorHandler{
    private com.selverix.transform.ErrorHandler errHandler;

    public XMLInputErrorHandler(com.selverix.transform.ErrorHandler handler)
    {
        super();
        errHandler=handler;
    }

    public void warning(SAXParseException exception) throws SAXException
    {
        try {
            errHandler.handleException(new CascadeException("WARN",new SAXException(getError(exception))));
        } catch(CascadeException cee) {
            throw new SAXException(cee);
        }
    }

    public void error(SAXParseException exception) throws SAXException
    {
        try {
            errHandler.handleException(new CascadeException("ERROR",new SAXException(getError(exception))));
        } catch(CascadeException cee) {
            throw new SAXException(cee);
        }
    }

    public void fatalError(SAXParseException exception) throws SAXException
    {
        try {
            errHandler.handleException(new CascadeException("FATAL_ERROR",new SAXException(getError(exception))));
        } catch(CascadeException cee) {
            throw new SAXException(cee);
        }

    }

    /**
     * Builds "systemId:line:column: message" with a trailing newline, for example "in.xml:12:5:
     * msg". A null system id is written as "null" by StringBuffer.append.
     */
    protected String getError(SAXParseException e)
    {
        StringBuffer sb=new StringBuffer(1024);
        String systemId=e.getSystemId();
        sb.append(systemId).append(':').append(e.getLineNumber()).append(':').append(e.getColumnNumber()).append(": ").append(e.getMessage()).append("\n");
        return sb.toString();
    }
}
