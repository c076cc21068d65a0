package com.selverix.transform.kernel.output;

import com.selverix.framework.component.XDoc;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.FileResult;
import com.selverix.transform.MultiResults;
import com.selverix.transform.ObjectResult;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.util.io.FileUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * Abstract Output Handler implements the OutputHandler interface.
 * 
 * It provides all common properties and behaviors for the output handler.
 * <ul>
 * <li>ErrorHandler</li>
 * <li>systemId</li>
 * <li>multiFile generation</li>
 * </ul>
 */
public abstract class AbstractOutputHandler implements OutputHandler {

    /**
     * Key : 100-0006
     */
    private static final String CODE_100_0006 = "100-0006";

    /**
     * Configure
     */
    protected Configure configure;

    /**
     * Attribute map
     */
    protected Map attributeMap;

    /**
     * Result
     */
    protected Object result;

    /**
     * Result type.
     * 
     * @see OutputHandler#DOM_RESULT
     * @see OutputHandler#SAX_RESULT
     * @see OutputHandler#STREAM_RESULT
     */
    protected int resultType = UNKNOWN_RESULT;

    /**
     * DOMResult node
     */
    protected Node domNode = null;

    /**
     * ContentHandler
     */
    protected ContentHandler contentHandler = null;

    /**
     * BufferWriter
     */
    protected BufferedWriter bufferedWriter = null;

    /**
     * Underlying Writer
     */
    private Writer underlyingWriter = null;

    /**
     * A record has been output
     */
    protected boolean written = false;

    /**
     * ErrorHandler
     */
    protected ErrorHandler errorHandler = null;

    /**
     * System ID in String.
     * 
     * It is for writing output to file.
     */
    protected String systemId = null;

    /**
     * Multiple file generation indication
     */
    protected boolean multiFile = false;

    /**
     * Auto increased if need generate multiple files with same filename prefix
     */
    protected int fileCounter = 1;

    /**
     * Current XDoc object
     */
    protected XDoc currentDoc;

    /**
     * Failure to open the result file, reported by endDocument
     */
    private IOException openError = null;

    /**
     * Abstract constructor
     */
    protected AbstractOutputHandler() {
        super();
    }

    /**
     * @see OutputHandler#setResult(Result)
     * 
     * @param result
     *            Result
     */
    public void setResult(Result result) {
        this.result = result;
        this.openError = null;

        // A null result leaves the handler unconfigured with UNKNOWN_RESULT. The previous writer
        // and node are not cleared.
        if (result == null) {
            // it is not ready ;-)
            this.resultType = UNKNOWN_RESULT;

        } else if (result instanceof DOMResult) {
            this.resultType = DOM_RESULT;
            this.domNode = ((DOMResult) result).getNode();

        } else if (result instanceof StreamResult || result instanceof FileResult) {
            // The cast below requires any FileResult also to be a StreamResult, or it throws
            // ClassCastException.
            this.resultType = STREAM_RESULT;
            this.multiFile = false;
            if (result instanceof MultiResults) {
                this.multiFile = true; // The output is in one file or multiple
                // files
            }

            StreamResult sr = (StreamResult) result;

            // Only the first target present is used, in this order: a Writer, then an
            // OutputStream, then a systemId.
            if (sr.getWriter() != null) {
                this.bufferedWriter = new BufferedWriter(sr.getWriter());

            } else if (sr.getOutputStream() != null) {
                // No charset is given, so the platform default encoding applies.
                this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(sr
                        .getOutputStream()));

            } else if (sr.getSystemId() != null) {
                this.systemId = sr.getSystemId();

                try {
                    // In multi-file mode no file is opened here. advanceOutput opens each numbered
                    // file.
                    if (!multiFile) {
                        this.bufferedWriter = new BufferedWriter(openFileWriter(systemId));
                    }

                } catch (IOException ioe) {
                    // A failed open leaves no writer; endDocument reports it.
                    LoggerFactory.getLogger().warn(ioe.getMessage());
                    bufferedWriter = null;
                    openError = ioe;
                }
            }

        } else if (result instanceof SAXResult) {
            this.resultType = SAX_RESULT;

            SAXResult sax = (SAXResult) result;
            this.contentHandler = sax.getHandler();
        } else if (result instanceof ObjectResult) {
            this.resultType = OBJECT_RESULT;
        }
    }

    /**
     * @see OutputHandler#setAttributeMap(Map)
     */
    public void setAttributeMap(Map attrMap) {
        this.attributeMap = attrMap;
    }

    /**
     * @see OutputHandler#reset()
     * 
     * Subclasses should call this method to reset the WRITTEN indication and
     * close the current writer.
     */
    public void reset() {
        // Only the write state, counter, writer and current XDoc are reset. The result,
        // resultType, systemId and multiFile remain set.
        written = false;

        fileCounter = 1;

        if (bufferedWriter != null) {
            try {
                bufferedWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            
            bufferedWriter = null;
            underlyingWriter = null;
        }
        
        currentDoc = null;
    }

    /**
     * @see OutputHandler#endDocument()
     * 
     * 
     * Require all subclasses call this method for all common finalization of
     * output process
     */
    public void endDocument() throws OutputException {
        if (openError != null)
            throw new OutputException("ERROR", openError);
        // With multi-file output and no systemId, the output goes to XDoc objects, and the last
        // open document is recorded when it closes. Closing in any branch also closes the caller's
        // Writer or OutputStream.
        if (multiFile && systemId == null && bufferedWriter != null) {

            try {
                bufferedWriter.close();

                // underlyingWriter is set only after advanceOutput has created an XDoc, so no
                // empty document is recorded.
                if (underlyingWriter != null) {
                    ((MultiResults) result).addResult(currentDoc);
                }

            } catch (IOException ioe) {
                LoggerFactory.getLogger().warn(ioe.toString());
            }

        } else if (systemId != null && bufferedWriter != null) {
            try {
                bufferedWriter.flush();
                bufferedWriter.close();

            } catch (IOException ioe) {
                LoggerFactory.getLogger().warn(ioe.toString());
                throw new OutputException("ERROR", ioe);
            }

        } else if (bufferedWriter != null) {
            try {
                bufferedWriter.flush();
                bufferedWriter.close();

            } catch (IOException ioe) {
                LoggerFactory.getLogger().warn(ioe.toString());
            }
        }
    }

    /**
     * @see OutputHandler#setErrorHandler(ErrorHandler)
     * 
     * @param aErrorHandler
     *            ErrorHandler
     */
    public void setErrorHandler(ErrorHandler aErrorHandler) {
        this.errorHandler = aErrorHandler;
    }

    /**
     * Distribute output to a new file when in multi-file mode.
     * 
     * This method will increase the counter for creating files due to multiple
     * file mode.
     * 
     * @return boolean
     */
    public boolean advanceOutput() {
        return advanceOutput(false);
    }

    /**
     * Distribute output to a new file when in multi-file mode.
     * 
     * @param objectOutput
     *            if the final output is Serializabled Object
     * @return boolean
     */
    public boolean advanceOutput(boolean objectOutput) {
        // The result is true only when a new writer is ready, and always false outside multi-file
        // mode.
        boolean ret = false;

        if (multiFile) {
            if (systemId != null) {
                // write data to file

                if (bufferedWriter != null) {

                    try {
                        bufferedWriter.flush();
                        bufferedWriter.close();

                    } catch (IOException ioe) {
                        LoggerFactory.getLogger().warn(ioe.toString());
                    }
                }

                // create numbered versions using postfixes on each file name
                String filename = FileUtil.appendPostfix(systemId, fileCounter++);

                // The name is recorded before the file is opened, so it is listed even if the open
                // fails. fileCounter starts at 1, so the first file gets postfix 1.
                if (!objectOutput) {
                    ((MultiResults) result).addResult(filename);
                }

                try {
                    // A failed open leaves bufferedWriter null and returns false. The counter has
                    // already advanced.
                    bufferedWriter = new BufferedWriter(openFileWriter(filename));
                    ret = true;

                } catch (IOException ioe) {
                    LoggerFactory.getLogger().warn(ioe.getMessage());
                    bufferedWriter = null;
                }

            } else {
                // write data to xdoc
                if (bufferedWriter != null && underlyingWriter != null) {

                    try {
                        // The previous XDoc is recorded only after its writer is closed. On the
                        // first call there is none, so nothing is added.
                        bufferedWriter.close();

                        if (!objectOutput) {
                            ((MultiResults) result).addResult(currentDoc);
                        }

                    } catch (IOException ioe) {
                        LoggerFactory.getLogger().warn(ioe.toString());
                    }
                }

                // Every call starts a fresh XDoc from createDoc, which subclasses can override.
                currentDoc = createDoc();
                underlyingWriter = currentDoc.obtainWriter();
                bufferedWriter = new BufferedWriter(underlyingWriter);
                ret = true;
            }

        }

        return ret;

    }

    /**
     * OutputHandler#output(Node)
     * 
     * @param data node
     */
    public abstract void output(Node data) throws OutputException;

    /**
     * createDoc()
     * @return XDoc
     */
    protected XDoc createDoc() {
        return new XDoc();
    }

    /**
     * open a writer based on the system Id
     * 
     * @param systemId
     *            String
     * @return Writer
     */
    protected Writer openFileWriter(String systemId) throws IOException {
        // Subclasses can override this to change how a file writer is opened for both single and
        // numbered files.
        return FileUtil.getWriter(systemId);
    }
}
