package com.selverix.transform.parser;

/**
 * Parsing is inherited from X12Parser; only the name and the format id differ.
 */
public class EdiHipaaParser extends X12Parser {

	public EdiHipaaParser(boolean validating) {
		super(validating);
	}

	@Override
	public String getParserName() {
		return "EDIHIPAAParser";
	}

	/**
	 * Returns the format id.
	 * @return  the format id
	 */
	@Override
	public byte getFormatId() {
		return 8;
	}

} // end EdiHipaaParser
