/* Stand-in for the host-address helper of the maker's d2e utility library (not available): this
 * machine's IP address, through InetAddress. */
package com.selverix.d2e.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class HostAddress
{
	private HostAddress()
	{
	}

	/**
	 * @return the textual IP address of the local host, or the loopback address when the host name
	 *         cannot be resolved
	 */
	public static String getHostAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
