/*
 * Uses X12Output's delimiters, ISA header and tags, changing only the document type code returned.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;

public class EdifactOutput extends X12Output 
{
	public EdifactOutput(Configure conf) 
    {
		super(conf);
	}
	
	@Override
	protected byte getDocType() {
		return 8;
	}

}
