package com.selverix.transform.util.schema.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.util.schema.SchemaException;

public class AttributeGroup {

	protected String name = null;
	protected Namespace namespace = null;
	
	protected List members = new ArrayList();
	
	/**
	 * parse returns null for a null element or schema, so this returns null.
	 */
	public static AttributeGroup createEmpty() throws SchemaException {
		return parse(null, null);
	}
	
	/**
	 * A name attribute defines a new group, and it takes precedence over ref. A ref is looked up
	 * in the schema. With neither, the result is null.
	 */
	public static AttributeGroup parse(Element el, XsdSchema schema) throws SchemaException {
		if (el == null || schema == null) return null;
		
		String name = el.getAttributeValue("name");
		String ref = el.getAttributeValue("ref");
		
		AttributeGroup result = null;
		if (name != null) {
			result = new AttributeGroup(name, schema.getTargetNamespace());
			List list = el.getChildren();
			schema.removeNonSchemaElements(list);
			
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Element curEl = (Element)it.next();
				String tmpName = curEl.getName();
				
				if ("attribute".equals(tmpName)) {
					XsdAttribute attribute = XsdAttribute.parseAttribute(curEl, schema);
					result.addMember(attribute);
				} else if ("attributeGroup".equals(tmpName)) {
					// Nested groups are parsed recursively and kept as members, so validate
					// descends into them.
					AttributeGroup attributeGroup = AttributeGroup.parse(curEl, schema);
					result.addMember(attributeGroup);
				}
			}
		} else if (ref != null) {
			result = schema.getAttributeDecl(ref);
		}

		return result;
	}

	private AttributeGroup(String name, Namespace namespace) {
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
	 * Applies members in declaration order. Members of any other type are skipped.
	 */
	public void validate(Element el) {
		Iterator it = members.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			
			if (obj instanceof XsdAttribute) {
				((XsdAttribute)obj).addTo(el);
			} else if (obj instanceof AttributeGroup) {
				((AttributeGroup)obj).validate(el);
			}
		}
	}
	
	public String getName() {
		return name;
	}
	public String getQualifiedName() {
		return namespace != null ? namespace.getURI() + "#" + name : "#" + name;
	}


	
	public static void main(String[] args) {

	}

}
