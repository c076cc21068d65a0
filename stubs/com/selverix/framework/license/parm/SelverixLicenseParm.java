/* Stand-in for the product licence parameters of the maker's licence library (not available). It
 * grants nothing: it is not a parm handler, so ParmObjectReader refuses to read a licence file into
 * it, and it holds no host, platform, component or checksum. */
package com.selverix.framework.license.parm;

public class SelverixLicenseParm
{
	private final DateParm m_date = new DateParm();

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

	public int getComponentsCount()
	{
		return 0;
	}

	public String getComponents(int index)
	{
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}
}
