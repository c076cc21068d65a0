/* Stand-in for the licence listener interface of the maker's licence library (not available). */
package com.selverix.framework.license;

public interface ILicenseListener
{
	/** Called when a new licence file has been deployed. */
	void newLicenseDeployed();
}
