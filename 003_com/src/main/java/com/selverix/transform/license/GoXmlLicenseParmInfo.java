/*
 * Supplies license parameter metadata: a fixed class name, an empty description and one shared
 * array of PropertyInfo constants.
 */
package com.selverix.transform.license;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class GoXmlLicenseParmInfo implements IParmInfo {

	private static final String className =
		"com.selverix.transform.license.GoXmlLicense";

	private static final String description = "";

	/**
	 * The eleven entries come from LicenseParameters and are returned in this order, ending with
	 * DATE.
	 */
	private static final PropertyInfo[] properties = {
        LicenseParameters.PRODUCT,
        LicenseParameters.PRODUCT_VERSION,
        LicenseParameters.CUSTOMER_NAME,
        LicenseParameters.CUSTOMER_KEY,
        LicenseParameters.FEATURE_LIST,
        LicenseParameters.LICENSE_TYPE,
        LicenseParameters.CONFIG_ID,
        LicenseParameters.HOST,
        LicenseParameters.PLATFORM,
        LicenseParameters.CHECKSUM,
        LicenseParameters.DATE,
    };

	public String getDescription() { return description; }

	public String getName() { return className; }

	public PropertyInfo[] getProperties() { return properties; }

}
