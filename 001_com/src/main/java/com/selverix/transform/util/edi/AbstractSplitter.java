/*
 * Splits an EDI input stream into a sequence of IEdiInfo units, which subclasses produce one at a
 * time through getNext. The constructor settles the four separators first and only then builds the
 * shared EdiReader from them, so later changes to the separator fields do not reach the reader. A
 * caller hands the reader a stream with setInputStream or resetInputStream. It then calls
 * parseStream to collect every unit, or calls getNext directly.
 */
package com.selverix.transform.util.edi;

import com.selverix.transform.util.UtilException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public abstract class AbstractSplitter {
  protected String m_segmentSeparator = "~";
  protected String m_elementSeparator = "*";
  protected String m_componentSeparator = ":";
  protected String m_escapeCharacter = "\\";
  protected String version = null;
  protected EdiReader m_ediReader = null;
  /**
   * This is stored from the constructor for subclasses to read; nothing in this class reads it.
   */
  protected boolean m_groupMessage;

  public AbstractSplitter(String segmentSeparator, String elementSeparator,
                          String componentSeparator, String escapeCharacter,
                          boolean groupMessage) {
    // A null or empty argument keeps the default above. Otherwise EncodeHelper.getChar turns the
    // text into a single character. If getChar throws UtilException, the raw string is kept as
    // given, and it may be longer than one character.
    if ((segmentSeparator != null) && (!segmentSeparator.equalsIgnoreCase(""))) {
      try {
        this.m_segmentSeparator = Character.toString(com.selverix.transform.util.
            EncodeHelper.getChar(segmentSeparator));
      }
      catch (UtilException ex) {
        this.m_segmentSeparator = segmentSeparator;
      }
    }

    if ((elementSeparator != null) && (!elementSeparator.equalsIgnoreCase(""))) {
      try {
        this.m_elementSeparator = Character.toString(com.selverix.transform.util.
            EncodeHelper.getChar(elementSeparator));
      }
      catch (UtilException ex) {
        this.m_elementSeparator = elementSeparator;
      }
    }

    if ((componentSeparator != null) &&
        (!componentSeparator.equalsIgnoreCase(""))) {
      try {
        this.m_componentSeparator = Character.toString(com.selverix.transform.util.
            EncodeHelper.getChar(componentSeparator));
      }
      catch (UtilException ex) {
        this.m_componentSeparator = componentSeparator;
      }
    }

    if ((escapeCharacter != null) && (!escapeCharacter.equalsIgnoreCase(""))) {
      try {
        this.m_escapeCharacter = Character.toString(com.selverix.transform.util.
            EncodeHelper.getChar(escapeCharacter));
      }
      catch (UtilException ex) {
        this.m_escapeCharacter = escapeCharacter;
      }
    }

    // Only the segment and element separators are handed to the reader. The component separator
    // and escape character stay in fields for subclasses.
    m_ediReader = new EdiReader(m_segmentSeparator, m_elementSeparator);
    m_groupMessage = groupMessage;
  }

  public void setInputStream(InputStream inputStream) {
    m_ediReader.setInputStream(inputStream);
  }

  public void resetInputStream(InputStream inputStream) {
    m_ediReader.resetInputStream(inputStream);
  }

  /**
   * Collects units in stream order until getNext returns null, so an empty stream yields an empty
   * Vector. An IOException from getNext propagates, and the units gathered so far are lost.
   */
  public Vector parseStream() throws IOException {
    Vector files = new Vector();
    IEdiInfo ediInfo;
    // getNext returns null when it reaches the end of stream
    for (ediInfo = getNext(); ediInfo != null; ediInfo = getNext()) {
      files.add(ediInfo);
    }
    return files;
  }

  /**
   * Must return null at end of stream, since parseStream stops only on null.
   */
  public abstract IEdiInfo getNext() throws IOException;

}
