package com.selverix.transform.parser;

import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.license.LicenseManager;
import com.selverix.transform.license.util.LicenseListenerBase;
import com.selverix.transform.license.util.LicenseUtil;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.NotFinishedError;

/**
 * Factory class for the format parsers. The license is checked before a parser is created.
 */
public class ParserFactory {
	private static final String LICENSE_ERROR_CODE = "100-0003";

	/**
	 * Clearing the cached checker makes the next createParser check the license again.
	 */
	private static class LicenseChangeListener extends LicenseListenerBase {
		public void newLicenseDeployed() {
			licenseChecker = null;
		}
	}
	/**
	 * Shared by all callers. Null means the license has not been checked yet or must be checked
	 * again.
	 */
	private static LicenseManager licenseChecker = null;
	static  {
		// Created once when the class loads; the instance itself is not kept.
		new LicenseChangeListener();
	}

	/**
	 * Creates a parser of the specified type.
	 *
	 * @param format the name of the format parser to be used.
	 * @param enabled the validation status of the input being parsed.
	 * @return a FormatParser object of the format type specified.
	 */
	public static FormatParser createParser(String format, boolean enabled)
				                    					throws ParserException
	{
		// Same as the three-argument form with parsing false.
		return createParser(format, enabled, false);
	}

	/**
	 * Creates a parser of the specified type.
	 *
	 * @param format the name of the format parser to be used.
	 * @param enabled the validation status of the input being parsed.
	 * @param parsing whether the parser is used as an iterator.
	 * @return a FormatParser object of the format type specified.
	 */
	public static FormatParser createParser(String format, boolean enabled, boolean parsing)
				                    					throws ParserException
	{
		try
		{
			// The cached checker is passed in and the returned one replaces it, so any failure
			// here stops parser creation.
			licenseChecker = LicenseUtil.checkLicense(licenseChecker);
		}
		catch (Exception x) {
			String msgTxt = x.getMessage();
 			// Both branches throw the same license-level exception. Outside the GUI the message is
 			// also printed and logged first.
 			if (EngineFactory.gui_call) {
 				throw new ParserException(msgTxt);
 			} else {
				System.out.println(msgTxt);
				LoggerFactory.getLogger().warn(msgTxt);
				throw new ParserException(msgTxt);
			}
		}

		// An unlicensed format is rejected here, before any parser is created.
		if (licenseChecker.isFormatLicensed(format) == false) {
			String msgTxt = LicenseUtil.getUnsupportedFormatMessage(format);
			if (EngineFactory.gui_call) {
				throw new ParserException(msgTxt);
			} else {
				System.out.println(msgTxt);
				LoggerFactory.getLogger().warn(msgTxt);
				throw new ParserException(msgTxt);
			}
		}
		FormatParser parser = null;
		// Names are matched case-sensitively, so "xml" is not "XML". An unknown name throws
		// NotFinishedError, an Error rather than a ParserException.
		if(format.equals("XML"))
			parser = createXmlParser(enabled);
		else if (format.equals("CSV"))
			parser = createCsvParser(enabled, parsing);
		else if (format.equals("JDBC"))
			parser = createJdbcParser(enabled, parsing);
		else if (format.equals("FLATTEXT"))
			parser = createFlatTextParser(enabled, parsing);
		else if (format.equals("EDIX12")){
			parser = createEdiX12Parser(enabled);
		}else if(format.equals("EDIHIPAA")){
			parser = createEdiHipaaParser(enabled);
		}else if (format.equals("EDIFACT")){
			parser = createEdiFactParser(enabled);
		}else if(format.equals("EDITRADACOMS")){
			parser = createEdiTradacomsParser(enabled);
		}else if(format.equals("IDOC")){
			parser = createIdocParser();
		}else if(format.equals("SWIFT")){
			parser = createSwiftParser();
		}else if(format.equals("HL7")){
			parser = createHl7Parser();
		}else if(format.equals("MULTIPLEINPUTS")){
			parser = createMultipleInputsParser(enabled);
		}else if(format.equals("PDF")){
			parser = createPdfParser(enabled);
		}else if(format.equals("COBOL")){
	        parser = createCobolParser();
		}else if(format.equals("XDOC")){
	        parser = createXdocParser();
		}else if(format.equals("DOM")){
	        parser = createDomParser();
		}else if(format.equals("OBJECT")){
	        parser = createObjectParser(enabled);
		}
		else
			throw new NotFinishedError(format);

		return parser;
	}

	/**
	 * Creates an XML parser.
	 */
	public static FormatParser createXmlParser(boolean enabled) throws ParserException
	{
		return XMLParser.create(enabled);
	}

	/**
	 * Creates a CSV parser.
	 */
	public static FormatParser createCsvParser(boolean enabled, boolean parsing)
	{
		return CSVParser.newParser(enabled, parsing);
	}

	public static FormatParser createJdbcParser(boolean enabled, boolean parsing)
	{
		return JdbcResultParser.create(enabled, parsing);
	}

	public static FormatParser createFlatTextParser(boolean enabled, boolean parsing)
	{
		return FlatTextParser.create(enabled, parsing);
	}

	public static FormatParser createObjectParser(boolean enabled)
	{
        return new ObjectParser();
	}

	public static FormatParser createEdiX12Parser(boolean enabled)
	{
        return new X12Parser(enabled);
	}

	public static FormatParser createEdiHipaaParser(boolean enabled)
	{
        return new EdiHipaaParser(enabled);
	}

	public static FormatParser createEdiFactParser(boolean enabled)
	{
        return new EdiFactParser(enabled);
	}

	public static FormatParser createEdiTradacomsParser(boolean enabled)
	{
        return new TradacomsParser(enabled);
	}

	public static FormatParser createIdocParser()
	{
        return IdocParser.create();
	}

	public static FormatParser createSwiftParser()
	{
        return SwiftParser.create();
	}

	public static FormatParser createHl7Parser()
	{
		return HL7Parser.create();
	}

	public static FormatParser createMultipleInputsParser(boolean enabled)
	{
		return MultipleInputsParser.create(enabled);
	}

	public static FormatParser createCobolParser()
    {
        return COBOLParser.newParser();
    }
	public static FormatParser createPdfParser(boolean enabled)
	{
		// The PDF parser is always created in non-iterator mode.
		return PdfParser.create(enabled, false);
	}

	public static FormatParser createXdocParser()
    {
        return XDocParser.create();
    }

	public static FormatParser createDomParser() throws ParserException
    {
        return new DomParser();
    }
}
