/*
 * Represents an xsd:all model group whose setup is done entirely by XsdContainer.init. It is
 * reached only through the getInstance factories, and the no-argument one passes a null element
 * and schema to init.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;

import org.jdom.Element;

/**
 * Container for an xsd:all model group.
 */
public class XsdAll extends XsdContainer {

	public static XsdAll getInstance() throws SchemaException {
		return getInstance(null, null);

	}

	public static XsdAll getInstance(Element el, XsdSchema schema)
			throws SchemaException {
		return new XsdAll(el, schema);

	}

	private XsdAll(Element el, XsdSchema schema) throws SchemaException {
		init(el, schema);
	}

	public static void main(String[] args) {

	}

}
