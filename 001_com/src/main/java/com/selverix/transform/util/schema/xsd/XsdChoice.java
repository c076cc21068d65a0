/*
 * Model group for an XSD choice. Construction runs XsdContainer.init to parse the child particles,
 * and XsdContainer.getStructure checks for this class when the schema is in dynamic mode.
 */
package com.selverix.transform.util.schema.xsd;

import org.jdom.Element;

import com.selverix.transform.util.schema.SchemaException;

public class XsdChoice extends XsdContainer {

    /**
     * Passes a null element and a null schema into init.
     */
    public static XsdChoice getInstance() throws SchemaException {
        return getInstance(null, null);
    }

    public static XsdChoice getInstance(Element el, XsdSchema schema)
            throws SchemaException {
        // Each call builds and parses a new instance; nothing is cached.
        return new XsdChoice(el, schema);
    }

    private XsdChoice(Element el, XsdSchema schema)
            throws SchemaException {
        this.init(el, schema);
    }

    public static void main(String[] args) {
    }
}
