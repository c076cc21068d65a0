/*
 * Names the parsed license type; all of its fields and accessors are inherited from
 * GoXmlLicenseParmHandler.
 */
package com.selverix.transform.license;

public class LicenseParameters extends GoXmlLicenseParmHandler {
}
