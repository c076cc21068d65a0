package com.selverix.transform.util.schema.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.util.schema.SchemaException;

/**
 * Type built from an xsd complexType element. Validating an element here means applying declared
 * attributes through addTo and walking the particles, base type first.
 */
public class XsdComplexType extends XsdType {

	protected List particleList = new ArrayList();

	protected List attributes = new ArrayList();
	protected List attributeGroups = new ArrayList();

	protected XsdType baseType = null;
	protected int derivation = NONE;

	/**
	 * Set to "complexContent" or "simpleContent" by parseDefinition. It stays "" when the
	 * definition holds neither.
	 */
	protected String contentKind = "";	//! {empty | simple | complex }

	/**
	 * Builds an unparsed placeholder, so resolved stays false. An unprefixed name takes the
	 * schema's target namespace, and a prefixed one the namespace bound to that prefix.
	 */
	public static XsdType createReference(String name, XsdSchema schema) {
		String nameOnly = XsdSchema.stripPrefix(name);
		String prefix = XsdSchema.getPrefix(name);
		Namespace namespace = null;
		if (prefix == null) {
			namespace = schema.getTargetNamespace();
		} else {
			namespace = schema.getNamespaceByPrefix(prefix);
		}
		return new XsdComplexType(nameOnly, namespace);
	}
	public static XsdType parse(Element el, XsdSchema schema) throws SchemaException {
		String name = el.getAttributeValue("name");
		XsdComplexType complexType = new XsdComplexType(name, schema.getTargetNamespace());
		complexType.parseDefinition(el, schema);
		return complexType;
	}

	private XsdComplexType(String name, Namespace namespace) {
		super();
		this.name = name;
		this.namespace = namespace;
	}

	/**
	 * complexContent wins if both wrappers are present. Particles are read directly from el only
	 * when neither is present.
	 */
	protected void parseDefinition(Element el, XsdSchema schema) throws SchemaException {
		Element complexContent = el.getChild("complexContent", XsdConstants.XSD_NAMESPACE);
		Element simpleContent = el.getChild("simpleContent", XsdConstants.XSD_NAMESPACE);

		if (complexContent != null) {
			contentKind = "complexContent";
			parseComplexContent(complexContent, schema);
		} else if (simpleContent != null) {
			contentKind = "simpleContent";
			parseSimpleContent(simpleContent, schema);
		} else {
			parseParticles(el, schema);
		}

		// Always runs on the complexType element itself, so these attributes are added on top of
		// any read from an extension or restriction body.
		parseAttributes(el, schema);

		// Marks a parsed definition, unlike the placeholders from createReference.
		resolved = true;
	}
	
	public void validateElement(Element el) throws SchemaException {
		if ( (baseType != null) && (baseType instanceof XsdComplexType) ) {
			((XsdComplexType)baseType).validateElement(el);
		}
		
		validateChildren(el);
	}
	
	public void validateChildren(Element el) throws SchemaException {
		Iterator it = attributes.iterator();
		while (it.hasNext()) {
			XsdAttribute attribute = (XsdAttribute)it.next();
			attribute.addTo(el);
		}

		Iterator git = attributeGroups.iterator();
		while (git.hasNext()) {
			AttributeGroup attributeGroup = (AttributeGroup) git.next();
			attributeGroup.validate(el);
		}			
	}	
	
	public void validateContent(Element el) throws SchemaException {		
		validateChildren(el);
	}
	
	/**
	 * Order matters: base type first, then the first particle, then this type's own attributes. An
	 * extension base is fully validated, particles included. A restriction base only contributes
	 * its attributes through validateElement.
	 */
	public void validate(Element el) throws SchemaException {
		if ( (baseType != null) && (baseType instanceof XsdComplexType) && (derivation == DERIVATION_EXTENSION) ) {
			((XsdComplexType)baseType).validate(el);
		}
		if ( (baseType != null) && (baseType instanceof XsdComplexType) && (derivation == DERIVATION_RESTRICTION) ) {
			((XsdComplexType)baseType).validateElement(el);
		}


      // Only the first particle is validated. It must be a ModelGroupList, or the cast throws
      // ClassCastException.
      if (particleList.size() > 0) {
        ModelGroupList list = (ModelGroupList)particleList.get(0);
        list.validate(el);
      }
		 
		
		validateChildren(el);
		
	}


	protected void addParticle(Object obj) {
		particleList.add(obj);
	}
	protected void addAttribute(XsdAttribute attribute) {
		attributes.add(attribute);
	}	
	protected void addAttributeGroup(AttributeGroup attributeGroup) {
		attributeGroups.add(attributeGroup);
	}
	protected String getContentKind() {
		return contentKind;
	}
	protected int getDerivation() {
		return derivation;
	}
	protected void setDerivation(int type) {
		derivation = type;
	}
	protected void setBaseType(XsdType type) {
		baseType = type;
	}

	/**
	 * Extension wins over restriction. With neither, derivation stays NONE, baseType stays null
	 * and nothing is read.
	 */
	protected void parseSimpleContent(Element simpleContent, XsdSchema schema) throws SchemaException {
		Element extension = simpleContent.getChild("extension", XsdConstants.XSD_NAMESPACE);
		Element restriction = simpleContent.getChild("restriction", XsdConstants.XSD_NAMESPACE);

		Element result = null;
		if (extension != null) {
			setDerivation(DERIVATION_EXTENSION);
			result = extension;
		} else if (restriction != null) {
			setDerivation(DERIVATION_RESTRICTION);
			result = restriction;
		}

		if (result != null) {
			String base = result.getAttributeValue("base");
			// When no complex type of this name is known yet, the schema's createComplexType
			// result is used instead.
			XsdType type = schema.getComplexType(base);
			if (type == null) {
				type = schema.createComplexType(base);
			}
			setBaseType(type);

			parseAttributes(result, schema);
		}
	}

	/**
	 * getChild returns only the first child of each kind. Particles are added in the fixed order
	 * sequence, choice, all, group, whatever their order in the document.
	 */
	protected void parseParticles(Element el, XsdSchema schema) throws SchemaException {
		Element sequenceEl = el.getChild("sequence", XsdConstants.XSD_NAMESPACE);
		if (sequenceEl != null) {
			XsdSequence sequence = XsdSequence.create(sequenceEl, schema);
			addParticle(sequence);
		}

		Element choiceEl = el.getChild("choice", XsdConstants.XSD_NAMESPACE);
		if (choiceEl != null) {
			XsdBuilder choice = XsdBuilder.create(choiceEl, schema);
			addParticle(choice);
		}

		Element allEl = el.getChild("all", XsdConstants.XSD_NAMESPACE);
		if (allEl != null) {
			XsdAll all = XsdAll.create(allEl, schema);
			addParticle(all);
		}

		Element groupEl = el.getChild("group", XsdConstants.XSD_NAMESPACE);
		if (groupEl != null) {
			XsdGroup group = XsdGroup.createFromElement(groupEl, schema);
			addParticle(group);
		}

	}

	protected void parseAttributes (Element el, XsdSchema schema) throws SchemaException {
		List attrs = el.getChildren("attribute", XsdConstants.XSD_NAMESPACE);
		if (attrs != null && attrs.size() > 0) {
			Iterator it = attrs.iterator();
			while (it.hasNext()) {
				Element attr = (Element)it.next();
				XsdAttribute attribute = XsdAttribute.parseAttribute(attr, schema);
				addAttribute(attribute);
			}
		}

		List ags = el.getChildren("attributeGroup", XsdConstants.XSD_NAMESPACE);
		if (ags != null && ags.size() > 0) {
			Iterator it = ags.iterator();
			while (it.hasNext()) {
				Element ag = (Element)it.next();
				AttributeGroup attributeGroup = AttributeGroup.parse(ag, schema);
				addAttributeGroup(attributeGroup);
			}
			return;
		}
	}

	protected void parseComplexContent(Element complexContent, XsdSchema schema) throws SchemaException {
		Element extension = complexContent.getChild("extension", XsdConstants.XSD_NAMESPACE);
		Element restriction = complexContent.getChild("restriction", XsdConstants.XSD_NAMESPACE);


		Element result = null;
		if (extension != null) {
			setDerivation(DERIVATION_EXTENSION);
			result = extension;
		} else if (restriction != null) {
			setDerivation(DERIVATION_RESTRICTION);
			result = restriction;
		}

		if (result != null) {
			String base = result.getAttributeValue("base");
			XsdType type = schema.getComplexType(base);
			if (type == null) {
				type = schema.createComplexType(base);
			}
			setBaseType(type);

			parseParticles(result, schema);
			parseAttributes(result, schema);
		}

	}

	


	public boolean isComplex() {
		return false;
	}

	/* XsdComplexType does not support restrictions always returns false*/
	public boolean isFacetAllowed(int facet) {
		return false;
	}
	/**
	 * Returns NONE (0) for length, minLength, maxLength, pattern and enumeration, and
	 * INVALID_FACET (-2) for any other name. A null facetName throws NullPointerException.
	 */
	public final int getFacetType(String facetName) {
		int result = INVALID_FACET;
		//restriction to <length> | <minLength> | <maxLength> | <pattern> | <enumeration>
		if (facetName.equals(FACET_LENGTH) ||
		facetName.equals(FACET_MIN_LENGTH) ||
		facetName.equals(FACET_MAX_LENGTH) ||
		facetName.equals(FACET_PATTERN) ||
		facetName.equals(FACET_ENUMERATION)) {
			result = XsdType.NONE;
		}
		return result;
	}


	///////////////////////// Debug Utilities ///////////////////////////
	public static void debugPrint(Object obj) {
		System.out.println(">>XsdComplexType: " + obj);
	}
	public static void main(String[] args) {

	}
}
