package com.selverix.transform.util.schema.types;

import org.jdom.Element;

import com.selverix.transform.util.schema.SchemaException;

/**
 * Constructed only through the factories, which parse the element straight away.
 */
public class XsdBuilder extends ModelGroupList {

    /**
     * Passes a null element and a null schema into parse.
     */
    public static XsdBuilder createDefault() throws SchemaException {
        return create(null, null);
    }

    public static XsdBuilder create(Element el, XsdSchema schema)
            throws SchemaException {
        return new XsdBuilder(el, schema);
    }

    private XsdBuilder(Element el, XsdSchema schema)
            throws SchemaException {
        this.parse(el, schema);
    }

    public static void main(String[] args) {
    }
}
