/* Stand-in for the build-information interface of the maker's compliance library (not available). */
package com.selverix.framework.compliance;

public interface IBuildInfo
{
	String getBuildName();

	int getMajor();

	int getMinor();
}
