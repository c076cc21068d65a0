package com.selverix.transform.kernel.output;

import com.selverix.transform.ErrorHandler;

import java.util.Map;

import javax.xml.transform.Result;

import org.w3c.dom.Node;

/**
 * Output Handler.
 * 
 * All output handlers must implement this interface. It provides
 * methods for user and system can use to specify the output result and get more
 * information.
 */
public interface OutputHandler {

    /**
     * CSV_FORMAT
     */
    public static final String CSV_FORMAT = "CSV";

    /**
     * XML_FORMAT
     */
    public static final String XML_FORMAT = "XML";

    /**
     * JDBC_FORMAT
     */
    public static final String JDBC_FORMAT = "JDBC";

    /**
     * SQL_FORMAT
     */
    public static final String SQL_FORMAT = "SQL";

    /**
     * FLATTEXT_FORMAT
     */
    public static final String FLATTEXT_FORMAT = "FLATTEXT";

    /**
     * OBJECT_FORMAT
     */
    public static final String OBJECT_FORMAT = "OBJECT";

    /**
     * EDIX12_FORMAT
     */
    public static final String EDIX12_FORMAT = "EDIX12";

    /**
     * EDIHIPAA_FORMAT
     */
    public static final String EDIHIPAA_FORMAT = "EDIHIPAA";

    /**
     * EDIFACT_FORMAT
     */
    public static final String EDIFACT_FORMAT = "EDIFACT";

    /**
     * SWIFT_FORMAT
     */
    public static final String SWIFT_FORMAT = "SWIFT";

    /**
     * IDOC_FORMAT
     */
    public static final String IDOC_FORMAT = "IDOC";

    /**
     * HL7_FORMAT
     */
    public static final String HL7_FORMAT = "HL7";

    /**
     * PDF_FORMAT
     */
    public static final String PDF_FORMAT = "PDF";

    /**
     * COBOL_FORMAT
     */
    public static final String COBOL_FORMAT = "COBOL";
    
    /**
     * XBRL_FORMAT
     */
    public static final String XBRL_FORMAT = "XBRL";

    /**
     * XDOC_FORMAT
     */
    public static final String XDOC_FORMAT = "XDOC";

    /**
     * Unknown Result type
     */
    public static final int UNKNOWN_RESULT = -1;

    /**
     * Document Object Model (DOM) Result type
     */
    public static final int DOM_RESULT = 0;

    /**
     * Simple API for XML(SAX) Result Type
     */
    public static final int SAX_RESULT = 1;

    /**
     * Stream Result
     */
    public static final int STREAM_RESULT = 2;

    /**
     * Object Result
     */
    public static final int OBJECT_RESULT = 3;

    /**
     * Set the result for output
     * 
     * @param result
     *            Result
     */
    public void setResult(Result result);

    /**
     * Set the attribute map.
     * 
     * @param attributeMap
     *            Map
     */
    public void setAttributeMap(Map attributeMap);

    /**
     * Output the data
     * 
     * @param data
     *            Node
     * @exception OutputException
     *                e
     */
    public void output(Node data) throws OutputException;

    /**
     * Reset the handler and let it can be reused.
     */
    public void reset();

    /**
     * Signal the end of the document
     * 
     * @exception OutputException
     *                e
     */
    public void endDocument() throws OutputException;

    /**
     * Set ErrorHandler
     * 
     * @param errorHandler
     *            ErrorHandler
     */
    public void setErrorHandler(ErrorHandler errorHandler);
}
