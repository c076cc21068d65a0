/*
 * Built from an xsd:attribute element by getInstance, which resolves either a reference to a
 * global attribute or a name with its type. getStructure then writes the attribute onto a template
 * element, with a value that names its xsd-prefixed type. For a simpleType with enumerations, it
 * also adds a child that lists the allowed values.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.xsd.datatype.DataTypeFactory;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * An xsd:attribute declaration. It may be declared with a named type
 * (built-in or global simpleType), with a local simpleType child, or as a
 * reference to a global attribute.
 */
public class XsdAttribute {
	protected String m_name = null;
	protected XsdType m_type = null;
	/**
	 * The declaring schema's target namespace. It may stay null, in which case getStructure
	 * replaces it with Namespace.NO_NAMESPACE.
	 */
	protected Namespace m_ns = null;

	/**
	 * Always returns null, because the two-argument factory returns null for a null element or
	 * schema.
	 */
	public static XsdAttribute getInstance() throws SchemaException {
		return getInstance(null, null);
	}

	/**
	 * ref wins over name, and a ref returns whatever schema.findGlobalAttribute finds. With
	 * neither ref nor name the result is null. A type attribute wins over a local simpleType
	 * child, and with neither m_type stays null.
	 */
	public static XsdAttribute getInstance(Element el, XsdSchema schema)
			throws SchemaException {
		if (el == null || schema == null)
			return null;

		XsdAttribute ret = null;
		String name = el.getAttributeValue("name");
		String ref = el.getAttributeValue("ref");
		String typeName = el.getAttributeValue("type");
		if (ref != null) {
			ret = schema.findGlobalAttribute(ref);
		} else if (name != null) {
			ret = new XsdAttribute(name, schema.getTargetNS());
			if (typeName != null) {
				ret.m_type = DataTypeFactory.getTypeByName(typeName, schema);
			} else {
				Element element = el.getChild(W3CSchema.XSD_SIMPLE_TYPE,
						W3CSchema.XSD_NS);
				if (element != null)
					ret.m_type = XsdSimpleType.getInstance(element, schema);
			}
		}
		return ret;

	}

	private XsdAttribute(String name, Namespace ns) {
		m_name = name;
		if (ns != null)
			m_ns = ns;
	}

	public String getName() {
		return m_name;
	}

	public void getStructure(Element el) throws SchemaException {

		if (m_ns == null)
			m_ns = Namespace.NO_NAMESPACE;

		Attribute me = null;
		// The namespace is attached only when it has a prefix, since an unprefixed attribute name
		// carries no namespace.
		if (m_ns.getPrefix() != null && m_ns.getPrefix().length() > 0)
			me = new Attribute(m_name, "", m_ns);
		else
			me = new Attribute(m_name, "");

		// The value is the type name with the "xsd:" prefix, e.g. "xsd:string". A simpleType uses
		// its base type's name if it has one, and any other or missing type leaves the value empty.
		if (this.m_type instanceof XsdBuildInType)
			me.setValue(W3CSchema.XSD_PREFIX + m_type.getName());
		else if (this.m_type instanceof XsdSimpleType) {
			// The base type's name always gets the "xsd:" prefix, so a base named string gives
			// "xsd:string".
			if (((XsdSimpleType) this.m_type).baseType != null)
				me.setValue(W3CSchema.XSD_PREFIX
						+ ((XsdSimpleType) this.m_type).baseType.getName());

			// add enumeration value in template
			XsdSimpleType simpleType = (XsdSimpleType) this.m_type;
			// For values red and green on attribute color, one Enum child is added with two
			// EnumValue children, each naming color and holding one value as defaultValue. Each
			// call adds another Enum child to el.
			if (simpleType.getEnuerations().size() > 0) {
				org.jdom.Element enuElement = new org.jdom.Element(
						W3CSchema.XSD_ENU_ELEMENT_NAME, W3CSchema
								.getTemplateNS());
				enuElement.setAttribute(
						W3CSchema.XSD_ENU_ELEMENT_ATTRIBUTE_NAME, this
								.getName(), W3CSchema.getTemplateNS());
				Iterator itr = simpleType.getEnuerations().iterator();
				while (itr.hasNext()) {
					String enuValue = (String) itr.next();
					org.jdom.Element enuValueElement = new org.jdom.Element(
							W3CSchema.XSD_ENU_ELEMENT_VALUE_NAME, W3CSchema
									.getTemplateNS());
					enuValueElement.setAttribute("name", this.getName(),
							W3CSchema.getTemplateNS());
					enuValueElement.setAttribute(
							W3CSchema.XSD_ENU_ELEMENT_VALUE_ATTRIBUTE_NAME,
							enuValue, W3CSchema.getTemplateNS());
					enuElement.addContent(enuValueElement);
				}
				el.addContent(enuElement);
			}

		}

		// JDOM replaces any attribute already on el with the same name and namespace.
		el.setAttribute(me);
	}

	public String toString() {
		return m_ns != null ? m_ns.getURI() + "#" + m_name : "#" + m_name;
	}

	/**
	 * A real namespace gives the URI joined to the name with "#", so urn:a and id give "urn:a#id".
	 * No namespace or NO_NAMESPACE gives "#id".
	 */
	public String getQName() {
		return (m_ns != null && !m_ns.equals(Namespace.NO_NAMESPACE)) ? m_ns
				.getURI()
				+ "#" + m_name : "#" + m_name;

	}

	public static void main(String[] args) {

	}

}
