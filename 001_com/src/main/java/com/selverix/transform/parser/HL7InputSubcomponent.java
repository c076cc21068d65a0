/*
 * Holds one subcomponent string as given and prints it on one line, indented by the requested
 * level.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7Toolkit;

public class HL7InputSubcomponent {

	public HL7InputSubcomponent(String subcomponent) {
		this.subcomponent = subcomponent;
	}

	public String getSubcomponent() {
		return subcomponent;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Subcomponent: ").append(subcomponent);
		return sb.toString();
	}

	private String subcomponent;
}
