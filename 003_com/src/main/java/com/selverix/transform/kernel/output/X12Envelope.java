/*
 * Writes X12 envelopes. It starts from '~' as segment terminator, '*' as element delimiter, ':' as
 * component delimiter and a backslash as escape. ST/SE are the message tags and GS/GE the group
 * tags. writeHeader writes the ISA segment and may take a new component delimiter from it.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.dictionary.DictionaryException3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class X12Envelope extends AbstractEdiWriter {

  /**
   * Creates a new X12 envelope writer with the default delimiters.
   */
  public X12Envelope(Configure conf) {
    super(conf);
    segmentTerminator = '~';
    elementDelimiter = '*';
    componentDelimiter = ':';
    escapeChar = '\\';
  }

  public String getHeaderTag() {
    return "ISA";
  }

  /**
   * Writes the ISA header segment
   */
  public StringBuffer writeHeader(Node header, StringBuffer buffer)
      throws DictionaryException3, EdiWriteException {
    // If the ISA has at least 16 children, the first character of the 16th child's text becomes
    // the component delimiter before anything is written. The change stays in effect for later
    // output of this writer; for example, an ISA16 of '>' replaces ':' with '>'.
    NodeList children = header.getChildNodes();

    // Look for the ISA16 component separator and adjust
    // current component separator accordingly
    int length = children.getLength();
    if (length >= 16) {
      Node child = children.item(15).getFirstChild();
      if (child != null) {
        String value = child.getNodeValue();
        if (value != null && value.length() > 0) {
          componentDelimiter = value.charAt(0);
        }
      }
    }

    buffer.append(header.getNodeName());
    // Each child's text is written after an element delimiter. A child with no text node or a null
    // value gives an empty element, so later elements keep their positions.
    for (int n = 0; n < length; n++) {
      Node child = children.item(n).getFirstChild();
      String value = "";
      if (child != null) {
        value = child.getNodeValue();
        if (value == null) {
          value = "";
        }
      }
      buffer.append(elementDelimiter).append(value);
    }
    return appendTerminator(buffer);
  }

  protected byte getSyntaxId() {
    return 6;
  }

  protected String getMessageTag() {
    return "ST";
  }

  protected String getTrailerTag() {
    return "SE";
  }

  protected String getGroupTag() {
    return "GS";
  }

  protected String getGroupTrailerTag() {
    return "GE";
  }
}
