/*
 * Converts a byte range by mode: plain copy, Base64 encode or Base64 decode, with Base64 handled
 * by the framework utility.
 */
package com.selverix.transform.util.xdoc;

import com.selverix.framework.util.Base64;

public class XDocEncoding
{
	public static final int NO_ENCODE = 0;

	public static final int ENCODE_BASE64 = 1;

	public static final int DECODE_BASE64 = 2;

	public static byte[] processEncoding(int mode, byte[] source, int offset,
			int len)
	{
		byte[] ret = null;
		String string = null;
		byte[] bytes = null;
		// Any other mode value returns null.
		switch (mode)
		{
			case NO_ENCODE:
				// Copies by round-tripping through a String in the platform default charset, which
				// also encodes the Base64 text below.
				string = new String(source, offset, len);
				bytes = string.getBytes();
				ret = bytes;
				break;
			case ENCODE_BASE64:
				string = encodeBase64(source, offset, len);
				bytes = string.getBytes();
				ret = bytes;
				break;
			case DECODE_BASE64:
				ret = decodeBase64(source, offset, len);
				break;
		}
		return ret;
	}

	public static String encodeBase64(byte[] bytes, int pos, int len)
	{
		return Base64.encode(bytes, pos, len);
	}

	public static byte[] decodeBase64(byte[] source, int offset, int len)
	{
		return Base64.decode(source, offset, len);
	}
}
