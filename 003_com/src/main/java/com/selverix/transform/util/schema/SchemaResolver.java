/*
 * Contract for loading a schema file by name, then fetching one named JDOM Element or the list of
 * entries.
 */
package com.selverix.transform.util.schema;

import java.util.List;

import org.jdom.Element;

public interface SchemaResolver {
    public void loadSchema(String fileName) throws SchemaException;

    public Element loadElement(String name) throws SchemaException;

    public List getEntries() throws SchemaException;
}
