package com.selverix.transform.dictionary;

/**
 * Interface Keyed
 * <BR>
 * Provides the name and the element name of a dictionary entry.
 */
public interface Keyed {
	/**
	 * getName is the expression id; getElementName is the XML node name.
	 */
	public String getName();
	public String getElementName();
}
