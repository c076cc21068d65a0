/*
 * Turns warnings, errors and fatal errors alike into a SAXException, so parsing stops at the first
 * problem of any level. The message gives the level, system ID, line, column and parser message.
 */
package com.selverix.transform.kernel.sax;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SaxErrorHandler implements ErrorHandler {

    public void warning(SAXParseException ex) throws SAXException {
        throw new SAXException(formatMessage("Warning", ex));
    }

    public void error(SAXParseException ex) throws SAXException {
        throw new SAXException(formatMessage("Error", ex));
    }

    public void fatalError(SAXParseException ex) throws SAXException {
        throw new SAXException(formatMessage("Fatal Error", ex));
    }

    protected String formatMessage(String type, SAXParseException ex) {
        StringBuffer sb = new StringBuffer(1024);
        sb.append("[").append(type).append("] ");
        if (ex == null) {
            sb.append("!!!");
        }

        String systemId = ex.getSystemId();
        sb.append(systemId)
                .append(':')
                .append(ex.getLineNumber())
                .append(':')
                .append(ex.getColumnNumber())
                .append(": ")
                .append(ex.getMessage())
                .append("\n");

        return sb.toString();
    }

}
