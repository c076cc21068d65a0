/*
 * Models an XSD attribute declaration and writes it into an output tree. parseAttribute reads an
 * attribute element in one of two ways. A ref is resolved through the schema's model-group lookup,
 * which is where the parser stores top-level attributes. A named local declaration takes its type
 * from the type attribute or from an inline simpleType. addTo then writes an attribute whose value
 * names the XSD datatype, and adds an Enum child listing any enumeration values.
 */
package com.selverix.transform.util.schema.types;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.debug.Template;
import com.selverix.transform.util.d.a.xsd.DatatypeFactory;
import com.selverix.transform.util.schema.SchemaException;

/**
 * This class represents an attribute declaration.
 */
public class XsdAttribute
{

	protected String name = null;

	protected XsdType type = null;

	protected Namespace namespace = null;

	/**
	 *  Creates an empty attribute, not related to an XsdSchema.
	 */
	public static XsdAttribute createEmpty() throws SchemaException
	{
		// parseAttribute returns null when either argument is null, so this call yields null
		// rather than an object.
		return (parseAttribute(null, null));

	}

	public static XsdAttribute parseAttribute(
		Element el,
		XsdSchema schema)
		throws SchemaException
	{
		if (el == null || schema == null)
		{
			return null;
		}

		XsdAttribute ret = null;

		String name = el.getAttributeValue("name");
		String ref = el.getAttributeValue("ref");
		String typeName = el.getAttributeValue("type");

		// A ref takes precedence over name; an element with neither yields null.
		if (ref != null)
		{ //top-level

			ret = schema.getModelGroup(ref);
		}
		else if (name != null)
		{
			ret = new XsdAttribute(name, schema.getTargetNamespace());
			// An explicit type attribute wins over an inline simpleType. With neither, type stays
			// null and addTo leaves the attribute value empty.
			if (typeName != null)
			{
				ret.type = DatatypeFactory.getDatatype(typeName, schema);
			}
			else
			{
				Element element =
					el.getChild("simpleType", XsdUtil.XSD_NAMESPACE);
				if (element != null)
				{
					ret.type = XsdSimpleType.parse(element, schema);
				}
			}

		}

		return ret;
	}

	/**
	 * Creates an XsdAttribute
	 */
	private XsdAttribute(String name, Namespace namespace)
	{
		this.name = name;
		if (namespace != null)
		{
			this.namespace = namespace;
		}
	}

	public String getName()
	{
		return name;
	}

	public void addTo(Element el)
	{
		// This defaults the field itself, so later toString and getQualifiedName calls also see
		// NO_NAMESPACE.
		if (namespace == null)
		{
			namespace = Namespace.NO_NAMESPACE;
		}
		Attribute attribute;
		// Only a namespace with a non-empty prefix yields a qualified attribute; an unprefixed or
		// default namespace gives an unqualified one.
		if (namespace.getPrefix() != null && namespace.getPrefix().length() > 0)
		{
			attribute = new Attribute(name, "", namespace);
		}
		else {
			attribute = new Attribute(name, "");
		}
		if (type instanceof XsdBuiltinType)
			attribute.setValue("xsd:"+type.getName());
		else if (type instanceof XsdSimpleType)
		{
			if (((XsdSimpleType)type).baseType != null)
				attribute.setValue("xsd:"+((XsdSimpleType)type).baseType.getName()); // data type
			XsdSimpleType simpleType = (XsdSimpleType)type;
			
			// The Enum element goes onto el, the parent, not onto the attribute, and records which
			// attribute it belongs to. Each EnumValue carries one enumeration string as its
			// defaultValue.
			if (simpleType.getEnumerations().size() > 0)
			{
				Element enuElement = new org.jdom.Element("Enum",Template.TRANSFORM_NAMESPACE);
				enuElement.setAttribute("attribute",getName(), Template.TRANSFORM_NAMESPACE);
				Iterator itr = simpleType.getEnumerations().iterator();
	
				while (itr.hasNext())
				{
					String enuValue = (String) itr.next();
					org.jdom.Element enuValueElement = new org.jdom.Element("EnumValue",Template.TRANSFORM_NAMESPACE);
					enuValueElement.setAttribute("name",getName(), Template.TRANSFORM_NAMESPACE);
					enuValueElement.setAttribute("defaultValue", enuValue, Template.TRANSFORM_NAMESPACE);
					enuElement.addContent(enuValueElement);
				}
				el.addContent(enuElement);
			}
		}
		el.setAttribute(attribute);

	}

	public String toString()
	{
		return (
			namespace != null
				? namespace.getURI() + "#" + name
				: "#" + name);
	}

	/**
	 * For example, namespace URI urn:a and name id give urn:a#id, and no namespace gives #id.
	 */
	public String getQualifiedName()
	{
		return (
			(namespace == null || namespace.equals(Namespace.NO_NAMESPACE))
				? "#" + name
				: (namespace.getURI() + "#" + name));
	}

	public static void main(String[] arg)
	{

	}
}
