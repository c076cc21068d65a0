/*
 * Contract for lookup table sources: a format name, an XML element form, and reading the table as
 * a list of pairs.
 */
package com.selverix.transform.gui.model;

import java.util.List;

import org.jdom.Element;

public interface TableSource {
    
	public static final int MODE_DIRECT = 0;
	public static final int MODE_INDEXED = 1;
	public static final int MODE_QUERY = 2;

	public String getFormat();

	public Element toElement();

	public List readPairs() throws Exception;

}
