/* Stand-in for the framework licence parameters of the maker's licence library (not available). It
 * grants nothing: it is not a parm handler, so ParmObjectReader refuses to read a licence file into
 * it, and it holds no type, host, platform, feature or checksum. */
package com.selverix.framework.license;

import com.selverix.framework.license.parm.DateParm;

public class FrameworkLicenseParm
{
	private final DateParm m_date = new DateParm();

	public LicenseTypeEnum getLicenseType()
	{
		return null;
	}

	public DateParm getDate()
	{
		return m_date;
	}

	public String getChecksum()
	{
		return null;
	}

	public int getHostCount()
	{
		return 0;
	}

	public String getHost(int index)
	{
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}

	public int getPlatformCount()
	{
		return 0;
	}

	public String getPlatform(int index)
	{
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}

	public int getTransformFeaturesCount()
	{
		return 0;
	}

	public String getTransformFeatures(int index)
	{
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}
}
