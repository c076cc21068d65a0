/*
 * Turns an XSD complexType definition into a type object and walks instance elements against it.
 * The getInstance factories either create an unparsed named placeholder or construct the type and
 * call init. init chooses complexContent, simpleContent or direct particles, records the
 * derivation kind and base type, then collects attribute and attribute group declarations into
 * lists. getStructure reads those lists: it first delegates to a complex base type, then handles
 * the first particle, then the attributes and attribute groups.
 */
package com.selverix.transform.util.schema.xsd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.util.schema.SchemaException;

/**
 * Type built from an xsd complexType element. Its structure is the declared attributes, added
 * through XsdAttribute.getStructure, and the particles, base type first.
 */
public class XsdComplexType extends XsdType {

	/**
	 * Holds XsdSequence, XsdChoice, XsdAll and XsdGroup objects in that order when several are
	 * present, because parseParticles checks for them in that order.
	 */
	protected List particleList = new ArrayList();

	/**
	 * With complexContent or simpleContent, declarations under extension or restriction are added
	 * here before those placed directly under the complexType.
	 */
	protected List attributes = new ArrayList();
	protected List attributeGroups = new ArrayList();

	/**
	 * Comes from the schema's find or make call, and is used only when it is an XsdComplexType.
	 */
	protected XsdType baseType = null;
	/**
	 * Stays NONE unless extension or restriction is found under complexContent or simpleContent.
	 */
	protected int derivation = NONE;

	/**
	 * Set to "complexContent" or "simpleContent" by init. It stays "" when the
	 * definition holds neither.
	 */
	protected String contentKind = "";	//! {empty | simple | complex }

	/**
	 * Builds an unparsed placeholder, so isDone stays false. An unprefixed name takes the
	 * schema's target namespace, and a prefixed one the namespace bound to that prefix.
	 */
	public static XsdType getInstance(String name, XsdSchema schema) {
		String nameOnly = XsdSchema.getNameOnly(name);
		String prefix = XsdSchema.getPrefixOnly(name);
		Namespace namespace = null;
		if (prefix == null) {
			namespace = schema.getTargetNS();
		} else {
			namespace = schema.getNsFromPrefix(prefix);
		}
		return new XsdComplexType(nameOnly, namespace);
	}
	/**
	 * The name attribute is null for an anonymous definition. The name and the target namespace go
	 * to the constructor, then init fills in the structure.
	 */
	public static XsdType getInstance(Element el, XsdSchema schema) throws SchemaException {
		String name = el.getAttributeValue("name");
		XsdComplexType complexType = new XsdComplexType(name, schema.getTargetNS());
		complexType.init(el, schema);
		return complexType;
	}

	/**
	 * An anonymous complexType inside an element declaration takes the element's qualified name.
	 */
	public static XsdType getInstance(Element el, XsdSchema schema, String qualifiedName) throws SchemaException {
		XsdType complexType = getInstance(el, schema);
		// Only an anonymous definition is renamed; a named one keeps its own name.
		if (complexType.getName() == null) {
			complexType.setName(qualifiedName);
		}
		return complexType;
	}

	/**
	 * Private, so instances come only from the getInstance factories.
	 */
	private XsdComplexType(String name, Namespace namespace) {
		super();
		this.name = name;
		this.ns = namespace;
	}

	protected void init(Element el, XsdSchema schema) throws SchemaException {
		Element complexContent = el.getChild("complexContent", W3CSchema.XSD_NS);
		Element simpleContent = el.getChild("simpleContent", W3CSchema.XSD_NS);

		// complexContent wins when both are present, and in either case the particles placed
		// directly under el are not read.
		if (complexContent != null) {
			contentKind = "complexContent";
			parseComplexContent(complexContent, schema);
		} else if (simpleContent != null) {
			contentKind = "simpleContent";
			parseSimpleContent(simpleContent, schema);
		} else {
			parseParticles(el, schema);
		}

		parseAttributes(el, schema);

		// Marks a parsed definition, unlike the placeholders from getInstance(String, XsdSchema).
		isDone = true;
	}
	
	/**
	 * Used for a restriction base: it walks the base chain first, then this type's attributes, but
	 * never its particles.
	 */
	public void validateElement(Element el) throws SchemaException {
		if ( (baseType != null) && (baseType instanceof XsdComplexType) ) {
			((XsdComplexType)baseType).validateElement(el);
		}
		
		validateChildren(el);
	}
	
	/**
	 * Calls getStructure on each attribute, then on each attribute group, with the same element.
	 * The first exception stops the walk and propagates.
	 */
	public void validateChildren(Element el) throws SchemaException {
		Iterator it = attributes.iterator();
		while (it.hasNext()) {
			XsdAttribute attribute = (XsdAttribute)it.next();
			attribute.getStructure(el);
		}

		Iterator git = attributeGroups.iterator();
		while (git.hasNext()) {
			XsdAttributeGroup attributeGroup = (XsdAttributeGroup) git.next();
			attributeGroup.getStructure(el);
		}			
	}	
	
	/**
	 * Skips the base type and the particles.
	 */
	public void getStructureDynamicLoading(Element el) throws SchemaException {		
		validateChildren(el);
	}
	
	/**
	 * Example: for a type that extends complex base B with a sequence, B.getStructure(el) runs,
	 * then the sequence, then this type's attributes. A restriction of B runs only
	 * B.validateElement(el). A base that is not an XsdComplexType is skipped.
	 */
	public void getStructure(Element el) throws SchemaException {
		if ( (baseType != null) && (baseType instanceof XsdComplexType) && (derivation == DERIVATION_EXTENSION) ) {
			((XsdComplexType)baseType).getStructure(el);
		}
		if ( (baseType != null) && (baseType instanceof XsdComplexType) && (derivation == DERIVATION_RESTRICTION) ) {
			((XsdComplexType)baseType).validateElement(el);
		}


      // Only the first particle is validated. It must be an XsdContainer, or the cast throws
      // ClassCastException.
      if (particleList.size() > 0) {
        XsdContainer list = (XsdContainer)particleList.get(0);
        list.getStructure(el);
      }
		 
		
		validateChildren(el);
		
	}


	protected void addParticle(Object obj) {
		particleList.add(obj);
	}
	protected void addAttribute(XsdAttribute attribute) {
		attributes.add(attribute);
	}	
	protected void addAttributeGroup(XsdAttributeGroup attributeGroup) {
		attributeGroups.add(attributeGroup);
	}
	public String getContentType() {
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
	 * Only the attributes under extension or restriction are read here; particles are not.
	 */
	protected void parseSimpleContent(Element simpleContent, XsdSchema schema) throws SchemaException {
		Element extension = simpleContent.getChild("extension", W3CSchema.XSD_NS);
		Element restriction = simpleContent.getChild("restriction", W3CSchema.XSD_NS);

		Element result = null;
		// Extension is chosen over restriction when both are present.
		if (extension != null) {
			setDerivation(DERIVATION_EXTENSION);
			result = extension;
		} else if (restriction != null) {
			setDerivation(DERIVATION_RESTRICTION);
			result = restriction;
		}

		// With neither present, derivation stays NONE and baseType stays null.
		if (result != null) {
			String base = result.getAttributeValue("base");
			// When no complex type of this name is known yet, the schema's makeXsdComplexType
			// result is used instead.
			XsdType type = schema.findXsdComplexType(base);
			if (type == null) {
				type = schema.makeXsdComplexType(base);
			}
			setBaseType(type);

			parseAttributes(result, schema);
		}
	}

	/**
	 * Each kind is checked on its own, so one of each can be added, and getChild takes only the
	 * first of a kind.
	 */
	protected void parseParticles(Element el, XsdSchema schema) throws SchemaException {
		Element sequenceEl = el.getChild("sequence", W3CSchema.XSD_NS);
		if (sequenceEl != null) {
			XsdSequence sequence = XsdSequence.getInstance(sequenceEl, schema);
			addParticle(sequence);
		}

		Element choiceEl = el.getChild("choice", W3CSchema.XSD_NS);
		if (choiceEl != null) {
			XsdChoice choice = XsdChoice.getInstance(choiceEl, schema);
			addParticle(choice);
		}

		Element allEl = el.getChild("all", W3CSchema.XSD_NS);
		if (allEl != null) {
			XsdAll all = XsdAll.getInstance(allEl, schema);
			addParticle(all);
		}

		Element groupEl = el.getChild("group", W3CSchema.XSD_NS);
		if (groupEl != null) {
			XsdGroup group = XsdGroup.getInstance(groupEl, schema);
			addParticle(group);
		}

	}

	/**
	 * getChildren returns every matching child in document order, and an empty result adds
	 * nothing.
	 */
	protected void parseAttributes (Element el, XsdSchema schema) throws SchemaException {
		List attrs = el.getChildren("attribute", W3CSchema.XSD_NS);
		if (attrs != null && attrs.size() > 0) {
			Iterator it = attrs.iterator();
			while (it.hasNext()) {
				Element attr = (Element)it.next();
				XsdAttribute attribute = XsdAttribute.getInstance(attr, schema);
				addAttribute(attribute);
			}
		}

		List ags = el.getChildren("attributeGroup", W3CSchema.XSD_NS);
		if (ags != null && ags.size() > 0) {
			Iterator it = ags.iterator();
			while (it.hasNext()) {
				Element ag = (Element)it.next();
				XsdAttributeGroup attributeGroup = XsdAttributeGroup.getInstance(ag, schema);
				addAttributeGroup(attributeGroup);
			}
			return;
		}
	}

	protected void parseComplexContent(Element complexContent, XsdSchema schema) throws SchemaException {
		Element extension = complexContent.getChild("extension", W3CSchema.XSD_NS);
		Element restriction = complexContent.getChild("restriction", W3CSchema.XSD_NS);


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
			XsdType type = schema.findXsdComplexType(base);
			if (type == null) {
				// Falls back to the schema's makeXsdComplexType result when no complex type of
				// that name is found yet, as in parseSimpleContent.
				type = schema.makeXsdComplexType(base);
			}
			setBaseType(type);

			// Particles found under the derivation element are appended to particleList like
			// direct ones.
			parseParticles(result, schema);
			parseAttributes(result, schema);
		}

	}

	


	/**
	 * Always false for complex types.
	 */
	public boolean isAtomType() {
		return false;
	}

	/* XsdComplexType does not support restrictions always returns false*/
	public boolean isFinal(int facet) {
		return false;
	}
	/**
	 * Returns NONE for the length, minLength, maxLength, pattern and enumeration facet names and
	 * INVALID_FACET for any other. A null facetName throws NullPointerException at the first
	 * equals call.
	 */
	public final int isFacetApplicable(String facetName) {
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
		// Writes to standard output with a class prefix.
		System.out.println(">>XsdComplexType: " + obj);
	}
	public static void main(String[] args) {

	}
}
