/*
 * Supplies the Features parameter metadata: a fixed class name, an empty description and one
 * shared array of feature PropertyInfo objects, which getProperties returns as is.
 */
package com.selverix.transform.license;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class FeaturesParmInfo implements IParmInfo {

	private static final String className =
		"com.selverix.transform.license.Features";

	private static final String description = "";

	/**
	 * The fields are reached through FeaturesParmHandler2, which declares nothing itself, so they
	 * come from FeaturesParmHandler; the array order is the order callers see.
	 */
	private static final PropertyInfo[] properties = {
        FeaturesParmHandler2.apiProperty,
        FeaturesParmHandler2.multipleInputProperty,
        FeaturesParmHandler2.pdfProperty,
        FeaturesParmHandler2.cobolProperty,
        FeaturesParmHandler2.ediProperty,
        FeaturesParmHandler2.swiftProperty,
        FeaturesParmHandler2.idocProperty,
        FeaturesParmHandler2.hl7Property,
        FeaturesParmHandler2.javaObjectProperty,
        FeaturesParmHandler2.sqlProperty,
        FeaturesParmHandler2.xbrlProperty,
 
	};

	public String getDescription() { return description; }

	public String getName() { return className; }

	public PropertyInfo[] getProperties() { return properties; }

}
