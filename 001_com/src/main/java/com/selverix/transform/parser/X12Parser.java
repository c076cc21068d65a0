/*
 * Reads ANSI X12 by taking the element, component and segment separators from the fixed-length ISA
 * header and storing ISA as the first segment. Each line that EDIParser reads advances a counter
 * through nextSegmentNumber. ST and SE are set as the transaction tags.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.EDIToolkit;

/**
 * ANSI X12 Parser.
 * 
 */
public class X12Parser extends EDIParser {

  protected static final String ISA_SEGMENT = "ISA";
  protected static final String GS_SEGMENT = "GS";
  protected static final String ST_SEGMENT = "ST";
  protected static final String SE_SEGMENT = "SE";
  protected static final String GE_SEGMENT = "GE";
  protected static final String IEA_SEGMENT = "IEA";
  
  protected int segmentCount = 0;
  
  /**
   * Constructor.
   * @param validating True if validating, 
   *        false otherwise.
   */
  public X12Parser(boolean validating) {
    super(validating);
    
    // Set up initial delimiters; these may be set dynamically
    // after reading envelope header.
    super.segmentDelimiter = "~";
    super.elementDelimiter = "*";
    super.componentDelimiter = ":";
    super.escapeChar = '\\';
    
    transactionStartTag = ST_SEGMENT;
    transactionEndTag = SE_SEGMENT;
    segmentStartOffset = 1;
    segmentEndOffset = 2;
  }
  
  /**
   * Returns parser name.
   */
  @Override
  public String getParserName() {
    return "EDIX12Parser";
  }
  
  /**
   * Returns the format id. 
   */
  @Override
  public byte getFormatId() {
    return 6;
  }

  @Override
  protected int parseEnvelopeHeader(String currentLine, int position, int lineNumber) 
    throws Exception {
  	
  	// ISA runs 105 characters up to and including the component separator. At position 0, the
  	// element separator is character 3, the component separator is character 104, and character
  	// 105, if present, is the segment terminator.
  	int headerLen = 105;
  	int len = currentLine.length();
    if (len >= (position + headerLen) 
      && currentLine.startsWith(ISA_SEGMENT, position)) {
  
      int end = headerLen;
      super.elementDelimiter = 
        String.valueOf(currentLine.charAt(position+3));
      super.componentDelimiter = 
        String.valueOf(currentLine.charAt(position+headerLen-1));
      // When the line ends right after ISA, newline becomes the segment delimiter and only the 105
      // header characters are skipped.
      if (len > position + headerLen) {
        super.segmentDelimiter = 
          String.valueOf(currentLine.charAt(position+headerLen));
        headerLen++;
      }
      else {
	      super.segmentDelimiter = "\n";
      }
      // The ISA elements are stored directly, so EDIParser does not read another segment as the
      // first one.
      elements = 
        EDIToolkit.chopText(
          currentLine, 
          position, 
          end, 
          lineNumber, 
          elementDelimiter,
          escapeChar);
      position += headerLen;
    }
    return position;
  }

  @Override
  public int nextSegmentNumber() {
    return ++segmentCount;
  }
  
  @Override
  public int getSegmentCount() {
    return segmentCount;
  }
  
  @Override
  public int resetSegmentCount() {
    // Clears the count that readNextLine advances for each line it reads.
    segmentCount = 0;
    return 0;
  }
  
  @Override
  public int adjustPosition(int position) {
    return position - 2;
  }
}
