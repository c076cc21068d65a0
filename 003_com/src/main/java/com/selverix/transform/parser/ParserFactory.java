package com.selverix.transform.parser;

import com.selverix.transform.kernel.TransformEngineFactory;
import com.selverix.transform.license.LicenseAuthenticator;
import com.selverix.transform.license.cli.LicenseUtil;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.UnderDevelopmentError;

public class ParserFactory {
    private static final String PARSER_ERROR_CODE = "100-0003";

    /**
     * This is passed into checkLicense on every call and replaced by its result. It is shared by
     * all callers because it is static.
     */
    private static LicenseAuthenticator cachedHandler = null;

    /**
     * Creates instances of TransformReaders for the following content formats:
     * <ul>
     * <li> XML
     * <li> CSV
     * <li> JDBC
     * <li> FLATTEXT
     * <li> OBJECT
     * <li> EDIX12
     * <li> EDIHIPAA
     * <li> EDIFACT
     * <li> IDOC
     * <li> SWIFT
     * <li> HL7
     * <li> MULTIPLEINPUTS
     * <li> PDF
     * <li> COBOL
     * </ul>
     * @param formatCode Format content format code constant
     *
     * @param     validate Enabled if the transformation engine should validate the source document against the specified schema.  If no schema information has been supplied, this parameter does not apply.
     * */

    public static TransformReader createParser(String formatCode, boolean validate) throws ParserException {
        // Non-iterating mode by default.
        return createParser(formatCode, validate, false);
    }


    /**
     * Creates instances of TransformReaders for the following content formats:
     * <ul>
     * <li> XML
     * <li> CSV
     * <li> JDBC
     * <li> FLATTEXT
     * <li> OBJECT
     * <li> EDIX12
     * <li> EDIHIPAA
     * <li> EDIFACT
     * <li> IDOC
     * <li> SWIFT
     * <li> HL7
     * <li> MULTIPLEINPUTS
     * <li> PDF
     * <li> COBOL
     * </ul>
     * @param format Format content format code constant
     * @param     validate Enabled if the transformation engine should validate the source document against the specified schema.  If no schema information has been supplied, this parameter does not apply.
     * @param isIterator passed on to the CSV, JDBC and flat text readers
     * @return reader instance
     * @throws ParserException
     */
    public static TransformReader createParser(String format,
                                               boolean validate,
                                               boolean isIterator)
    throws ParserException {

      // The licence is checked on every call, before the format is looked at.
      try {
          ParserFactory.cachedHandler = LicenseUtil.checkLicense(ParserFactory.cachedHandler);
      } catch (Exception ex) {
          String msg = ex.getMessage();
          // throwOnError decides between throwing a ParserException and printing, logging and
          // ending the JVM with status -1.
          if (TransformEngineFactory.throwOnError) {
              throw new ParserException(msg);
          } else {
              System.out.println(msg);
              LogConfigurator.getLog().error(msg);
              System.exit(-1);
          }
      }

    // The format must also be enabled by the licence, and failure follows the same throw-or-exit
    // rule.
    if (!cachedHandler.isFormatEnabled(format)) {
        String msg = LicenseUtil.notSupportedMessage(format);
        if (TransformEngineFactory.throwOnError) {
            throw new ParserException(msg);
        } else {
            System.out.println(msg);
            LogConfigurator.getLog().error(msg);
            System.exit(-1);
        }
    }



    TransformReader parser = null;

    // Format codes match exactly and case-sensitively. Any other code raises
    // UnderDevelopmentError, not a ParserException.
    if(format.equals("XML")) {
      parser = ParserFactory.createXmlParser(validate);

    } else if(format.equals("CSV") ) {
      // For CSV, isIterator becomes CsvParser's second flag, which returns after each row.
      parser = ParserFactory.createCsvParser(validate, isIterator);

    } else if(format.equals("JDBC") ) {
       parser = ParserFactory.createJdbcParser(validate, isIterator);

    } else if(format.equals("FLATTEXT") ) {
      parser = ParserFactory.createFlatTextParser(validate, isIterator);
    }else if(format.equals("OBJECT") ) {
      // validate is not used for OBJECT. IDOC, SWIFT, HL7 and COBOL take no validate flag either.
      parser = ParserFactory.createObjectParser(validate);
    }else if(format.equals("EDIX12") ){
        parser = ParserFactory.createEdiX12Parser(validate);
    }else if(format.equals("EDIHIPAA") ){
        parser = ParserFactory.createEdiHipaaParser(validate);
    }else if(format.equals("EDIFACT") ){
        parser = ParserFactory.createEdifactParser(validate);
    }else if(format.equals("IDOC") ){
      parser = ParserFactory.createIdocParser();
    }else if(format.equals("SWIFT") ){
        parser = ParserFactory.createSwiftParser();
    }else if(format.equals("HL7") ){
        parser = ParserFactory.createHl7Parser();
    }else if(format.equals("MULTIPLEINPUTS") ){
        parser = ParserFactory.createMultipleInputsParser(validate);
    }else if(format.equals("PDF")){
        parser = ParserFactory.createPdfParser(validate);
    }
    else if(format.equals("COBOL")){
        parser = ParserFactory.createCobolParser();
    } else {
      // unknown format - throw an exception
      throw new UnderDevelopmentError(format);
    }
    return parser;
  }

  /**
   * Creates a TransformReader specifically for parsing XML content.
   * @param       validate Flag to automatically validate the structure of XML input.
   * @return      TransformReader instance
   */
  public static TransformReader createXmlParser(boolean validate)
    throws ParserException{


      return XmlParser.create(validate);

}



  /**
   * Creates a TransformReader specifically for parsing CSV content.
   * @param       validate Flag to automatically validate the structure of CSV input.
   * @param isIterator Flag to deliver one record at a time
   * @return      TransformReader instance
   */
  public static TransformReader createCsvParser(boolean validate, boolean isIterator)  {

    return CsvParser.create(validate, isIterator);
  }


  /**
   * Creates a TransformReader specifically for parsing JDBC content.
   * @param       validate Flag to automatically validate the structure of the input.
   * @param       isIterator Flag passed on to the reader
   * @return      TransformReader instance
   */
  public static TransformReader createJdbcParser(boolean validate, boolean isIterator)   {

    return JdbcParser.create(validate, isIterator);
  }


  /**
   * Creates a TransformReader specifically for parsing Flat Text content.
   * @param       validate Flag to automatically validate the structure of the input.
   * @param       isIterator Flag passed on to the reader
   * @return      TransformReader instance
   */
  public static TransformReader createFlatTextParser(boolean validate, boolean isIterator)  {

    return FlatTextParser.create(validate, isIterator);
  }

  /**
   * Creates an instance of TransformReader for parsing Java Objects.
   * @return      TransformReader instance
   */
  public static TransformReader createObjectParser(boolean validate) {

    return new com.selverix.transform.parser.ObjectParser();
  }

    /**
     * Creates an instance of TransformReader for parsing EDI X12 documents.
     * @return      TransformReader instance
     */
    public static TransformReader createEdiX12Parser(boolean validate){
        return new com.selverix.transform.parser.EdiX12Parser(validate);
    }


    /**
     * Creates an instance of TransformReader for parsing HL7 documents.
     * @return      TransformReader instance
     */
    public static TransformReader createHl7Parser(){
        return Hl7Parser.create();
    }


    /**
     * Creates an instance of TransformReader for parsing EDIFACT documents.
     * @return      TransformReader instance
     */
    public static TransformReader createEdifactParser(boolean validate){
        return new com.selverix.transform.parser.EdifactParser(validate);
    }


    /**
     * Creates an instance of TransformReader for parsing SAP IDOC documents.
     * @return      TransformReader instance
     */
    public static TransformReader createIdocParser(){
        return IdocParser.create();
    }


    /**
     * Creates an instance of TransformReader for parsing EDI HIPAA documents.
     * @return      TransformReader instance
     */
  public static TransformReader createEdiHipaaParser(boolean validate){
      return new com.selverix.transform.parser.EdiHipaaParser(validate);
  }


    /**
     * Creates an instance of TransformReader for parsing SWIFT documents.
     * @return      SwiftParser instance
     */
    public static TransformReader createSwiftParser(){
        return SwiftParser.create();
    }


    public static TransformReader createMultipleInputsParser(boolean validate) {
        return MultipleInputsParser.create(validate);
    }


    public static TransformReader createCobolParser(){
        return CobolParser.newInstance();
    }


    public static TransformReader createPdfParser(boolean validate){
        // The second argument is always false here.
        return com.selverix.transform.parser.PdfParser.create(validate, false);
    }

}
