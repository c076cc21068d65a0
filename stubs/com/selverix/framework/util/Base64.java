/* Stand-in for the Base64 codec of the maker's component framework (not available), handing on to
 * java.util.Base64. Decoding skips line breaks and other characters outside the alphabet. */
package com.selverix.framework.util;

public final class Base64
{
	private Base64()
	{
	}

	public static String encode(byte[] bytes, int offset, int length)
	{
		byte[] part = new byte[length];
		System.arraycopy(bytes, offset, part, 0, length);
		return java.util.Base64.getEncoder().encodeToString(part);
	}

	public static String encode(byte[] bytes)
	{
		return encode(bytes, 0, bytes.length);
	}

	public static byte[] decode(byte[] text)
	{
		return decode(text, 0, text.length);
	}

	public static byte[] decode(String text)
	{
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	public static byte[] decode(byte[] text, int offset, int length)
	{
		byte[] part = new byte[length];
		System.arraycopy(text, offset, part, 0, length);
		return java.util.Base64.getMimeDecoder().decode(part);
	}
}
