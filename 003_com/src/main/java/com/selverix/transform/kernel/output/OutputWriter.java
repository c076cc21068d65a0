/*
 * Defines the contract for writers that send DOM nodes to a javax.xml.transform Result, plus
 * shared string identifiers for output formats and integer state codes. The implementation shown,
 * XmlWriter, expects init with parameters first, then one writeNode call per node, then end. reset
 * prepares it to write again.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.ErrorHandler2;

import java.util.Map;

import javax.xml.transform.Result;

import org.w3c.dom.Node;

/**
 * <p>Writes nodes to a result; holds the output format and state constants.</p>
 * 
 * 
 */
public interface OutputWriter {

  /**
   * The format identifiers are plain strings, so callers comparing them must match case exactly.
   */
  public static final String FORMAT_CSV = "CSV";
  public static final String FORMAT_XML = "XML";
  public static final String FORMAT_JDBC = "JDBC";
  public static final String FORMAT_SQL = "SQL";
  public static final String FORMAT_FLATTEXT = "FLATTEXT";
  public static final String FORMAT_OBJECT = "OBJECT";
  public static final String FORMAT_EDIX12 = "EDIX12";
  public static final String FORMAT_EDIFACT = "EDIFACT";
  public static final String FORMAT_EDIHIPAA = "EDIHIPAA";
  public static final String FORMAT_SWIFT = "SWIFT";
  public static final String FORMAT_IDOC = "IDOC";
  public static final String FORMAT_HL7 = "HL7";
  public static final String FORMAT_PDF = "PDF";
  public static final String FORMAT_COBOL = "COBOL";
  public static final String FORMAT_XBRL = "XBRL";
  
  // state
  public static final int STATE_NONE = -1;
  /**
   * States run from 0 to 3 in order of a writer's life, with -1 for none.
   */
  public static final int STATE_START = 0;
  public static final int STATE_DATA = 1;
  public static final int STATE_END = 2; 
  public static final int STATE_FINISHED = 3;
  
  /**
   * Errors from writeNode and end surface as CobolOutputException; implementations may also route
   * them through the handler set here.
   */
  public void init(Map parameters);
  public void setResult(Result result);
  public void writeNode(Node node) throws CobolOutputException;
  public void reset();
  public void end() throws CobolOutputException;
  public void setHandler(ErrorHandler2 handler);
  
}
