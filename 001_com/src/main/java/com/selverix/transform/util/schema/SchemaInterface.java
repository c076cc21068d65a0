/*
 * Contract for a schema loader: load a schema first, then list its top-level element names or
 * build an element structure for a chosen root.
 */
package com.selverix.transform.util.schema;

import java.util.List;

import org.jdom.Element;

public interface SchemaInterface {

	public void setSchema(String schemaFile)
			throws com.selverix.transform.util.schema.SchemaException;

	public Element getStructure(String rootName)
			throws com.selverix.transform.util.schema.SchemaException;

	public List getTopLevel() throws SchemaException;
}
