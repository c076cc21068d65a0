/*
 * Turns every parser warning, error and fatal error into a thrown SAXException, so any reported
 * problem, even a warning, stops the parse.
 */
package com.selverix.transform.kernel.input;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Sax Error Handler
 */
public class SaxErrorHandler implements ErrorHandler {

    public SaxErrorHandler() {
        super();
    }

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
        // A null exception yields only the severity tag followed by "!!!".
        if (ex == null) {
            sb.append("!!!");
        } else {
            String systemId = ex.getSystemId();
            // For example, "[Error] in.xml:12:5: message" ending in a newline; a missing system id
            // prints as "null".
            sb.append(systemId).append(':').append(ex.getLineNumber()).append(':').append(
                    ex.getColumnNumber()).append(": ").append(ex.getMessage()).append("\n");
        }

        return sb.toString();
    }

}
