package com.selverix.transform.parser;

import java.io.IOException;

/**
 * TRADACOMS Parser.
 * 
 */
public class TradacomsParser extends EdiFactParser {

  /**
   * Constructor.
   * @param validating True if validating, 
   *        false otherwise.
   */
  public TradacomsParser(boolean validating) {
    super(validating);
  }
  
  /**
   * Returns parser name.
   */
  @Override
  public String getParserName() {
    return "EDITRADACOMSParser";
  }
  
  /**
   * Returns the format id. 
   */
  @Override
  public byte getFormatId() {
    return 9;
  }

  /**
   * Adjustments: 
   * 
   * 1. convert the first "=" to "+"
   */
  @Override
  protected String readNextLine() throws IOException {
	  String line = super.readNextLine();
	  // Only the first '=' on each line becomes '+'. "MHD=1+ORDHDR:9" becomes "MHD+1+ORDHDR:9".
	  // The length is unchanged, so lineLength stays valid.
	  if (currentLine != null) {
		  currentLine = line.replaceFirst("=", "+");
	  }
	  return currentLine;
  }
}
