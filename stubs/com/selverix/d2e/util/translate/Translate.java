/* Stand-in for the translation helpers of the maker's d2e utility library (not available): the
 * EBCDIC (code page 037) <-> ASCII/Latin-1 tables, built from the JDK's IBM037 charset, byte
 * translation through such a table, and hex formatting of bytes. */
package com.selverix.d2e.util.translate;

import java.nio.charset.Charset;

public final class Translate
{
	/** EBCDIC byte to ASCII/Latin-1 byte. */
	public static final byte[] E2A = new byte[256];

	/** ASCII/Latin-1 byte to EBCDIC byte. */
	public static final byte[] A2E = new byte[256];

	static
	{
		// Code page 037 holds the same 256 characters as Latin-1, so the two tables are inverse.
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
		{
			all[i] = (byte) i;
		}
		String chars = new String(all, Charset.forName("IBM037"));
		for (int e = 0; e < 256; e++)
		{
			int a = chars.charAt(e);
			E2A[e] = (byte) a;
			A2E[a & 0xFF] = (byte) e;
		}
	}

	private Translate()
	{
	}

	/**
	 * @return bytes translated through table, one byte for each
	 */
	public static byte[] bytesToBytes(byte[] table, byte[] bytes)
	{
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			out[i] = table[bytes[i] & 0xFF];
		}
		return out;
	}

	public static String bytesToString(byte[] table, byte[] bytes)
	{
		return bytesToString(table, bytes, 0, bytes.length);
	}

	/**
	 * @return the length bytes at offset, translated through table and read as Latin-1 characters
	 */
	public static String bytesToString(byte[] table, byte[] bytes, int offset, int length)
	{
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
		{
			chars[i] = (char) (table[bytes[offset + i] & 0xFF] & 0xFF);
		}
		return new String(chars);
	}

	/**
	 * @return the starting characters of props, then two hex digits for each byte
	 */
	public static String bytesToHexString(HexFormatProperties props, byte[] bytes)
	{
		StringBuffer sb = new StringBuffer(props.getStartingChars().length + bytes.length * 2);
		sb.append(props.getStartingChars());
		for (int i = 0; i < bytes.length; i++)
		{
			int b = bytes[i] & 0xFF;
			char hi = Character.forDigit(b >> 4, 16);
			char lo = Character.forDigit(b & 0xF, 16);
			if (props.isUpper())
			{
				hi = Character.toUpperCase(hi);
				lo = Character.toUpperCase(lo);
			}
			sb.append(hi).append(lo);
		}
		return sb.toString();
	}

	/**
	 * How bytesToHexString writes: upper or lower case digits (upper by default) after the
	 * starting characters ("0x" by default).
	 */
	public static class HexFormatProperties
	{
		private boolean m_isUpper = true;

		private char[] m_startingChars = { '0', 'x' };

		public void setIsUpper(boolean isUpper)
		{
			m_isUpper = isUpper;
		}

		public boolean isUpper()
		{
			return m_isUpper;
		}

		public void setStartingChars(char[] startingChars)
		{
			m_startingChars = startingChars;
		}

		public char[] getStartingChars()
		{
			return m_startingChars;
		}
	}
}
