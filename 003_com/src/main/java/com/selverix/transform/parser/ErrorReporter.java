/*
 * Adapts SAX parser error callbacks to the transform package's ErrorHandler2. Each of warning,
 * error and fatalError formats the SAXParseException and wraps it in a TransformException tagged
 * "WARN", "ERROR" or "FATAL_ERROR", then passes it to the handler. If the handler rejects the
 * problem by throwing a TransformException, that exception is rethrown inside a SAXException,
 * which ends the SAX parse.
 */
package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.TransformException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 错误报告处理器。
 */
public class ErrorReporter implements org.xml.sax.ErrorHandler {
    //错误处理器
	private ErrorHandler2 handler;

    public ErrorReporter(ErrorHandler2 handler) {
        this.handler = handler;
    }

    public void warning(SAXParseException ex) throws SAXException {
        try {
            TransformException toStoreEx = new TransformException("WARN",
                    new SAXException(formatException(ex)));
            // The handler chooses whether a warning is only recorded or stops parsing; any
            // TransformException it throws is rethrown below as a SAXException.
            handler.handle(toStoreEx);
        } catch (TransformException ex2) {
            throw new SAXException(ex2);
        }
    }

    public void error(SAXParseException ex) throws SAXException {
        try {

            TransformException toStoreEx = new TransformException("ERROR",
                    new SAXException(formatException(ex)));
            handler.handle(toStoreEx);
        } catch (TransformException ex2) {

            throw new SAXException(ex2);
        }
    }

    public void fatalError(SAXParseException ex)
            throws SAXException {
        try {

            TransformException toStoreEx = new TransformException("FATAL_ERROR",
                    new SAXException(formatException(ex)));
            handler.handle(toStoreEx);
        } catch (TransformException ex2) {

            throw new SAXException(ex2);
        }
    }


    /**
     * Builds "systemId:line:column: message" plus a newline, for example "in.xml:12:5: bad tag". A
     * null system id appears as the text "null", because StringBuffer.append writes it that way.
     */
    protected String formatException(SAXParseException ex) {
        StringBuffer msg = new StringBuffer(1024);
        String systemId = ex.getSystemId();
        msg.append(systemId).append(':').
                append(ex.getLineNumber()).
                append(':').append(ex.getColumnNumber()).
                append(": ").append(ex.getMessage()).
                append("\n");
        return msg.toString();
    }
}
