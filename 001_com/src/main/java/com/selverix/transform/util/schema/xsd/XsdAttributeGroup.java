/*
 * Builds an attribute group from an XSD attributeGroup element. A named definition gathers its
 * attribute and nested attributeGroup children into members in document order. A ref instead
 * returns the schema's global group. getStructure then walks the members in that order and lets
 * each add its structure to the given element.
 */
package com.selverix.transform.util.schema.xsd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.util.schema.SchemaException;

public class XsdAttributeGroup {

	protected String name = null;
	protected Namespace namespace = null;
	
	protected List members = new ArrayList();
	
	/**
	 * getInstance returns null for a null element or schema, so this returns null.
	 */
	public static XsdAttributeGroup getInstance() throws SchemaException {
		return getInstance(null, null);
	}
	
	public static XsdAttributeGroup getInstance(Element el, XsdSchema schema) throws SchemaException {
		// Any null input gives null rather than an exception.
		if (el == null || schema == null) return null;
		
		String name = el.getAttributeValue("name");
		String ref = el.getAttributeValue("ref");
		
		// Name is checked before ref, so an element with both is parsed as a definition; with
		// neither, the result stays null.
		XsdAttributeGroup result = null;
		if (name != null) {
			// The group takes the schema's target namespace, which getQName uses.
			result = new XsdAttributeGroup(name, schema.getTargetNS());
			List list = el.getChildren();
			// The children go through the schema's namespace check before they are matched by
			// local name.
			schema.checkXsdNs(list);
			
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Element curEl = (Element)it.next();
				String tmpName = curEl.getName();
				
				// Children with any other local name are skipped.
				if ("attribute".equals(tmpName)) {
					XsdAttribute attribute = XsdAttribute.getInstance(curEl, schema);
					result.addMember(attribute);
				} else if ("attributeGroup".equals(tmpName)) {
					// Nested groups are parsed recursively and kept as members, so getStructure
					// descends into them.
					XsdAttributeGroup attributeGroup = XsdAttributeGroup.getInstance(curEl, schema);
					result.addMember(attributeGroup);
				}
			}
		} else if (ref != null) {
			result = schema.findGlobalAttributeGroup(ref);
		}

		return result;
	}

	private XsdAttributeGroup(String name, Namespace namespace) {
		super();
		this.name = name;
		this.namespace = namespace;
	}
	private void initialize() {
	}
	
	protected void addMember(Object obj) {
		members.add(obj);
	}
	
	/**
	 * Members that are neither XsdAttribute nor XsdAttributeGroup add nothing.
	 */
	public void getStructure(Element el) throws SchemaException {
		Iterator it = members.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			
			if (obj instanceof XsdAttribute) {
				((XsdAttribute)obj).getStructure(el);
			} else if (obj instanceof XsdAttributeGroup) {
				((XsdAttributeGroup)obj).getStructure(el);
			}
		}
	}
	
	public String getName() {
		return name;
	}
	public String getQName() {
		// For example, namespace URI "urn:a" and name "addr" give "urn:a#addr", and a null
		// namespace gives "#addr".
		return namespace != null ? namespace.getURI() + "#" + name : "#" + name;
	}


	
	public static void main(String[] args) {

	}

}
