/*
 * Abstract base for schema types: it holds a type's name, namespace and parse-complete flag, and
 * declares the derivation codes and facet names that subclasses use when answering the abstract
 * facet queries. getQualifiedName forms a lookup key from the namespace URI and name, and
 * isBuildInType checks whether a possibly prefixed type name is a built-in type.
 */
package com.selverix.transform.util.schema.xsd;

import org.jdom.Namespace;

import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;

public abstract class XsdType {

	public static final int DERIVATION_EXTENSION = 1;
	/**
	 * Derivation kinds are distinct bits: extension 1, restriction 2, list 4. NONE is 0.
	 */
	public static final int DERIVATION_RESTRICTION = (DERIVATION_EXTENSION << 1);
	public static final int DERIVATION_LIST = (DERIVATION_RESTRICTION << 1);
	public static final int NONE = 0;
	/**
	 * UNKNOWN and INVALID_FACET are negative, so they never clash with NONE or the derivation
	 * bits.
	 */
	public static final int UNKNOWN = -1;
	public static final int INVALID_FACET = -2;

	public static final String FACET_LENGTH = "length";
	public static final String FACET_MIN_LENGTH = "minLength";
	public static final String FACET_MAX_LENGTH = "maxLength";
	public static final String FACET_PATTERN = "pattern";
	public static final String FACET_ENUMERATION = "enumeration";

	/**
	 * These facets must support decimal values
	 */
	public static final String FACET_TOTAL_DIGITS = "totalDigits";
	public static final String FACET_FRACTION_DIGITS = "fractionDigits";
	
	public static final String FACET_MIN_INCLUSIVE = "minInclusive";
	public static final String FACET_MAX_INCLUSIVE = "maxInclusive";
	public static final String FACET_MIN_EXCLUSIVE = "minExclusive";
	public static final String FACET_MAX_EXCLUSIVE = "maxExclusive";
	public static final String FACET_WHITE_SPACE = "whiteSpace";
	
	protected String name = null;

	protected Namespace ns = null;

	/**
	 * Stays false on unparsed placeholders and is set true once a definition has been read.
	 */
	protected boolean isDone = false;

	protected WhiteSpaceProcessor baseDefinition = null;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Namespace getNamespace() {
		return ns;
	}
	/**
	 * Example: URI "urn:a" and name "Order" give "urn:a#Order". With no namespace or URI the
	 * result is "#Order".
	 */
	public String getQualifiedName() {
		if (ns != null && ns.getURI() != null) {
			return ns.getURI() + "#" + name;
		} else {
			return "#" + name;
		}
	}
	public abstract boolean isAtomType();
	public abstract boolean isFinal(int facet);
	public abstract int isFacetApplicable(String facetName);


	// static Utility methods
	public static boolean isBuildInType(String type, XsdSchema schema) {
		if (type == null || type.length() == 0) return false;

		// The local name is checked only when the prefix equals the schema's xsd prefix, so
		// "foo:string" returns false even when "string" is built in.
		int loc = type.indexOf(":");
		if (loc != -1) {
			String prefix = type.substring(0, loc);
			String localName = type.substring(loc + 1);

			// make sure it is the schema prefix
			if (prefix.equals(schema.getXsdPrefix()) && BuiltInTypes.isBuiltIn(localName)) {
				return true;
			}
			return false;
		}

		// An unprefixed name is checked as it stands, with no namespace check.
		return BuiltInTypes.isBuiltIn(type);
	}
	
	public String toString() {
		// Returns null while no name has been set.
		return name;
	}


	public static void main(String[] args) {}
}
