/*
 * Sets the X12 default delimiters, then reads the actual delimiters from an ISA interchange header
 * and stores the split header as the current segment.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.TextUtils;

/**
 * Parses X12 content.
 *
 */
public class EdiX12Parser extends EdiParser {
    protected static final String ISA_TAG = "ISA";
  protected static final String GS_TAG = "GS";
  protected static final String ST_TAG = "ST";
  protected static final String SE_TAG = "SE";
  protected static final String GE_TAG = "GE";
  protected static final String IEA_TAG = "IEA";


  public EdiX12Parser(boolean strict) {
    super(strict);
    segmentDelimiter = '~';
    elementDelimiter = '*';
    componentDelimiter = ':';
    escapeChar = '\\';

  }
    public String getName2(){
        return "EDIX12Parser";
    }

    public byte getFormatType(){
        return 6;
    }


  // Reads the delimiters from an ISA header at position and returns the position after it
  protected int findDelimiter(String line, int position, int lineNumber)
      throws Exception {
    int end;
    // An ISA header is 105 characters. With position 0 on a 200-character line, the element
    // delimiter is character 3, the component delimiter character 104 and the segment delimiter
    // character 105, and 106 is returned.
    int headerLen = 105;
    int length = line.length();

    // Unless 105 characters remain and ISA starts at position, nothing changes and position is
    // returned as given.
    if (length >= (position + headerLen) && line.startsWith(ISA_TAG, position)) {
      end = headerLen;
      elementDelimiter = line.charAt(position + 3);
      componentDelimiter = line.charAt((position + headerLen) - 1);

      if (length > (position + headerLen)) {
        segmentDelimiter = line.charAt(position + headerLen);
        headerLen++;
      } else {
        // When the header ends the text, newline becomes the segment delimiter and only 105
        // characters are skipped.
        segmentDelimiter = '\n';

      }

     segment = TextUtils.splitFields(line, position, end, lineNumber, elementDelimiter, escapeChar);
      position += headerLen;
    }

    return position;
  }

}
