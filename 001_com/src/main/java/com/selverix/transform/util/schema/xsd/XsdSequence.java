/*
 * Sequence content model built by the inherited init from its schema node; the no-argument factory
 * passes a null node and a null schema.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;

import org.jdom.Element;

public class XsdSequence extends XsdContainer
{

    public static XsdSequence getInstance()
        throws SchemaException
    {
        return getInstance(null, null);
    }

    public static XsdSequence getInstance(Element el, XsdSchema schema)
        throws SchemaException
    {
        return new XsdSequence(el, schema);
    }

    private XsdSequence(Element el, XsdSchema schema)
        throws SchemaException
    {
        init(el, schema);
    }

    public static void main(String args[])
    {
    }
}
