/*
 * X12 parsing with its own parser name and format type 8; everything else is inherited.
 */
package com.selverix.transform.parser;

/**
 * Parses EDI documents containing HIPAA messages.
 *
 */
public class EdiHipaaParser extends EdiX12Parser {

  public EdiHipaaParser(boolean strict) {
    super(strict);
  }

  public String getName2(){	
    return "EDIHIPAAParser";	
  }
  
  public byte getFormatType(){
      return 8;
  }
  
}
