package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;

/**
 * <p>to write output to EDIHIPAA.</p>
 * 
 */
public class EDIHIPAAOutputHandler extends EDIX12OutputHandler {

	/** 
	 * constructor with a <code>Configure</code> object
	 */
	public EDIHIPAAOutputHandler(Configure conf) {
		super(conf);
	}

	/** abstract implementation of the superclass. */
	protected byte getFormatType() {
		// Same separators and segment names as X12; only the format type differs.
		return 8;
	}
}
