/* Stand-in for the licence types of the maker's licence library (not available). */
package com.selverix.framework.license;

public enum LicenseTypeEnum
{
	GOXML_EVAL, GOXML_LITE, GOXML_SMALLBUSINESS, GOXML_TRANSFORM, TERMINALONE
}
