/*
 * Base for output writers: it turns a JAXP Result into an output target and keeps the stream state
 * that subclasses write through. setResult must come first. It records the output type (-1 none, 0
 * DOM node, 1 SAX handler, 2 character stream, 3 ResultHolder) and, for streams, wraps or opens a
 * BufferedWriter. begin and openOutput then start each new output, which only has an effect for
 * ResultCollector results, where each output becomes a numbered file or an in-memory string handed
 * to the collector. Subclasses implement writeNode, and end flushes, closes and hands over what
 * remains.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.ResultCollector;
import com.selverix.transform.ResultHolder;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.resource.UrlResources;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

public abstract class AbstractOutputWriter
    implements OutputWriter {
  protected Configure	config;
  protected Map		      parameters;
  protected Object      result;
  /**
   * Output type chosen by setResult; -1 means no result or a Result of a class not tested for
   * below.
   */
  protected int outputType = -1;
  protected Node node = null;
  protected ContentHandler contentHandler = null;
  protected BufferedWriter writer = null;
  private StringWriter stringWriter = null;
  protected boolean stringOutput = false;
  protected boolean initialized = false;
  protected ErrorHandler2 errorHandler = null;
  protected String systemId = null;
  /**
   * Suffix for the next collected file; starts at 1 and is set back to 1 by reset.
   */
  protected int fileCounter = 1;
  /** Failure to open the result file, reported by end */
  private IOException openError = null;

  public abstract void writeNode(Node node) throws CobolOutputException;

  protected AbstractOutputWriter() {}
	
  public void setResult(Result result) {
    this.result = result;
    this.openError = null;
    if (result == null) {
      outputType = -1;
    }
    else {
      if (result instanceof DOMResult) {
        outputType = 0;
        node = ( (DOMResult) result).getNode();
      }
      else if (result instanceof StreamResult) {
        outputType = 2;
        // A ResultCollector is also a StreamResult, so it lands in this branch; its output is then
        // gathered per call to openOutput rather than into one stream.
        if (result instanceof ResultCollector)
          stringOutput = true;
        StreamResult sr = (StreamResult) result;
        // The first non-null of writer, output stream and system id is used; only the system id
        // case leads to this class opening, and later closing, the target itself.
        if (sr.getWriter() != null)
          writer = new BufferedWriter(sr.getWriter());
        else if (sr.getOutputStream() != null)
          writer = new BufferedWriter(new OutputStreamWriter(sr.
              getOutputStream()));
        else if (sr.getSystemId() != null) {
          systemId = sr.getSystemId();
          try {
            // For a collector with a system id nothing is opened here; openOutput opens the
            // numbered files instead.
            if (!stringOutput)
              writer = new BufferedWriter(UrlResources.openWriter(systemId));
          }
          catch (IOException ioe) {
            LogConfigurator.getLog().error(ioe.getMessage());
            writer = null;
            // Kept so that end can report the open failure as a CobolOutputException.
            openError = ioe;
          }
        }
      }
      else if (result instanceof SAXResult) {
        outputType = 1;
        contentHandler = ( (SAXResult) result).getHandler();
      }
      else if (result instanceof ResultHolder) {
        outputType = 3;
      }
    }
  }

  public void init(Map parameters) {
    this.parameters = parameters;
  }

  public void reset() {
    initialized = false;
    fileCounter = 1;
  }

  public void end() throws CobolOutputException {
    if (openError != null)
      throw new CobolOutputException("ERROR", openError);
    // In-memory collection: closing the BufferedWriter pushes its buffer into stringWriter, whose
    // text becomes the last collected result.
    if (stringOutput && systemId == null) {
      try {
        writer.close();
      }
      catch (IOException ioe) {
        LogConfigurator.getLog().error(ioe.toString());
      }
      ( (ResultCollector) result).addResult(stringWriter.toString());
    }
    else if (writer != null) {
      try {
        writer.flush();
        // Writers supplied by the caller are only flushed and left open; only a file opened from
        // the system id is closed here.
        if (systemId != null)
          writer.close();
      }
      catch (IOException ioe) {
        LogConfigurator.getLog().error(ioe.toString());
      }
    }
  }

  public void setHandler(ErrorHandler2 aErrorHandler) {
    errorHandler = aErrorHandler;
  }

  /**
   * Starts the first output; for results that are not collectors, openOutput does nothing.
   */
  public void begin() {
    openOutput(false);
  }

  // For collected results, starts a new numbered file or a new in-memory buffer.
  public void openOutput(boolean objectOutput) {
    if (stringOutput) {
      if (systemId != null) {
        if (writer != null) {
          try {
            writer.flush();
            writer.close();
          }
          catch (IOException ioe) {
            LogConfigurator.getLog().error(ioe.toString());
          }
        }
        // Each call names a new file from the system id and the counter, e.g. suffix 1 for the
        // first output and 2 for the second; the name is registered with the collector even if
        // opening the file below fails.
        String filename = UrlResources.suffixedFilename(systemId,
            fileCounter++);
        if (!objectOutput)
          ( (ResultCollector) result).addResult(filename);
        try {
          writer = new BufferedWriter(UrlResources.openWriter(filename));
        }
        catch (IOException ioe) {
          LogConfigurator.getLog().error(ioe.getMessage());
          writer = null;
        }
      }
      else {
        // Nothing is registered on the first call, when no buffer exists yet; each later call
        // registers the previous buffer's text, and end registers the last one. With objectOutput
        // set, no text is registered.
        if (writer != null && stringWriter != null) {
          try {
            writer.close();
          }
          catch (IOException ioe) {
            LogConfigurator.getLog().error(ioe.toString());
          }
          if (!objectOutput)
            ( (ResultCollector) result).addResult(stringWriter.toString());
        }
        stringWriter = new StringWriter(2048);
        writer = new BufferedWriter(stringWriter);
      }
    }
  }
}
