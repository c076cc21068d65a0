/* Part of the stand-in for the record I/O of the maker's d2e utility library (not available): one
 * parsed I/O directive, as 001 util/Cobol/SupportObject/CobolUtil.getIODirStrFromMap writes it, and
 * the framing of records under it. Directives:
 *   (empty)      no records: the bytes as they come
 *   {F<n>}       fixed records of n bytes
 *   {CRLF}       lines ended by LF or CR LF; {CRLF-X<n>} splits lines longer than n bytes
 *   {RDW}        each record after a record descriptor word: 2-byte big-endian length that counts
 *                the 4 RDW bytes, then 2 zero bytes
 *   {BDW}        blocks after a block descriptor word of the same shape, holding RDW records
 *   {MvsFtp}     FTP block mode: each block after a descriptor byte (0x80 end of record, 0x40 end
 *                of file) and a 2-byte big-endian count
 *   {LF<s><t><i>} each record after a length field of s bytes; t is its style: A ASCII digits,
 *                E EBCDIC digits, L little-endian binary (IntelInt), M big-endian binary (MvcInt);
 *                i is N when the length counts the field itself, X when it does not */
package com.selverix.d2e.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class IoDirective
{
	static final int RAW = 0;

	static final int FIXED = 1;

	static final int CRLF = 2;

	static final int RDW = 3;

	static final int BDW = 4;

	static final int MVSFTP = 5;

	static final int LENGTH_FIELD = 6;

	private static final int EOR = 0x80;

	private static final int EOF = 0x40;

	final int m_kind;

	/** Record length (FIXED), longest line (CRLF, 0 for no limit) or length field size. */
	final int m_length;

	/** Style of the length field: 'A', 'E', 'L' or 'M'. */
	final char m_style;

	/** True when the length field counts itself. */
	final boolean m_inclusive;

	/** A byte read ahead while looking for the end of a line, or -1. */
	private int m_pending = -1;

	/** Bytes left in the current BDW block. */
	private int m_blockLeft = 0;

	private IoDirective(int kind, int length, char style, boolean inclusive)
	{
		m_kind = kind;
		m_length = length;
		m_style = style;
		m_inclusive = inclusive;
	}

	static IoDirective parse(String directive) throws IOException
	{
		String d = directive == null ? "" : directive.trim();
		if (d.startsWith("{") && d.endsWith("}"))
		{
			d = d.substring(1, d.length() - 1).trim();
		}
		String u = d.toUpperCase();
		try
		{
			if (u.length() == 0)
			{
				return new IoDirective(RAW, 0, ' ', false);
			}
			if (u.equals("RDW"))
			{
				return new IoDirective(RDW, 0, ' ', false);
			}
			if (u.equals("BDW"))
			{
				return new IoDirective(BDW, 0, ' ', false);
			}
			if (u.equals("MVSFTP"))
			{
				return new IoDirective(MVSFTP, 0, ' ', false);
			}
			if (u.equals("CRLF"))
			{
				return new IoDirective(CRLF, 0, ' ', false);
			}
			if (u.startsWith("CRLF-X"))
			{
				return new IoDirective(CRLF, Integer.parseInt(u.substring(6)), ' ', false);
			}
			if (u.startsWith("LF") && u.length() >= 5)
			{
				char incl = u.charAt(u.length() - 1);
				char style = u.charAt(u.length() - 2);
				int size = Integer.parseInt(u.substring(2, u.length() - 2));
				if ("AELM".indexOf(style) >= 0 && (incl == 'N' || incl == 'X') && size > 0)
				{
					return new IoDirective(LENGTH_FIELD, size, style, incl == 'N');
				}
			}
			else if (u.startsWith("F"))
			{
				int n = Integer.parseInt(u.substring(1));
				if (n > 0)
				{
					return new IoDirective(FIXED, n, ' ', false);
				}
			}
		}
		catch (NumberFormatException e)
		{
			// reported below
		}
		throw new IOException("Unknown I/O directive \"" + directive + "\"");
	}

	/**
	 * @return the next record, or null at the end of the input
	 */
	byte[] readRecord(InputStream in) throws IOException
	{
		switch (m_kind)
		{
			case FIXED:
				return readUpTo(in, m_length);
			case CRLF:
				return readLine(in);
			case RDW:
				return readRdw(in);
			case BDW:
				while (m_blockLeft <= 0)
				{
					byte[] bdw = readUpTo(in, 4);
					if (bdw == null)
					{
						return null;
					}
					if (bdw.length < 4)
					{
						throw new EOFException("Truncated block descriptor word");
					}
					m_blockLeft = (((bdw[0] & 0xFF) << 8) | (bdw[1] & 0xFF)) - 4;
				}
				byte[] rec = readRdw(in);
				if (rec == null)
				{
					throw new EOFException("Block ends before its length");
				}
				m_blockLeft -= rec.length + 4;
				return rec;
			case MVSFTP:
				return readFtpBlocks(in);
			case LENGTH_FIELD:
				return readLengthField(in);
			default:
				return null;
		}
	}

	private static byte[] readUpTo(InputStream in, int n) throws IOException
	{
		byte[] buf = new byte[n];
		int got = 0;
		while (got < n)
		{
			int r = in.read(buf, got, n - got);
			if (r < 0)
			{
				break;
			}
			got += r;
		}
		if (got == 0 && n > 0)
		{
			return null;
		}
		if (got < n)
		{
			byte[] part = new byte[got];
			System.arraycopy(buf, 0, part, 0, got);
			return part;
		}
		return buf;
	}

	private static byte[] readExactly(InputStream in, int n) throws IOException
	{
		byte[] buf = n == 0 ? new byte[0] : readUpTo(in, n);
		if (buf == null || buf.length < n)
		{
			throw new EOFException("Record ends before its length of " + n + " bytes");
		}
		return buf;
	}

	private byte[] readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = next(in);
		if (c < 0)
		{
			return null;
		}
		while (c >= 0 && c != '\n')
		{
			if (c == '\r')
			{
				int after = next(in);
				if (after == '\n' || after < 0)
				{
					break;
				}
				m_pending = after;
			}
			line.write(c);
			if (m_length > 0 && line.size() == m_length)
			{
				// A line ending right after the limit ends this record, not the next one.
				int after = next(in);
				if (after == '\r')
				{
					after = next(in);
				}
				if (after != '\n' && after >= 0)
				{
					m_pending = after;
				}
				break;
			}
			c = next(in);
		}
		return line.toByteArray();
	}

	private int next(InputStream in) throws IOException
	{
		if (m_pending >= 0)
		{
			int c = m_pending;
			m_pending = -1;
			return c;
		}
		return in.read();
	}

	private static byte[] readRdw(InputStream in) throws IOException
	{
		byte[] rdw = readUpTo(in, 4);
		if (rdw == null)
		{
			return null;
		}
		if (rdw.length < 4)
		{
			throw new EOFException("Truncated record descriptor word");
		}
		int len = (((rdw[0] & 0xFF) << 8) | (rdw[1] & 0xFF)) - 4;
		if (len < 0)
		{
			throw new IOException("Invalid record descriptor word length " + (len + 4));
		}
		return readExactly(in, len);
	}

	private static byte[] readFtpBlocks(InputStream in) throws IOException
	{
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		boolean any = false;
		while (true)
		{
			byte[] head = readUpTo(in, 3);
			if (head == null)
			{
				return any ? rec.toByteArray() : null;
			}
			if (head.length < 3)
			{
				throw new EOFException("Truncated block header");
			}
			int flags = head[0] & 0xFF;
			int count = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
			rec.write(readExactly(in, count));
			any = any || count > 0 || (flags & EOR) != 0;
			if ((flags & EOF) != 0)
			{
				return any ? rec.toByteArray() : null;
			}
			if ((flags & EOR) != 0)
			{
				return rec.toByteArray();
			}
		}
	}

	private byte[] readLengthField(InputStream in) throws IOException
	{
		byte[] field = readUpTo(in, m_length);
		if (field == null)
		{
			return null;
		}
		if (field.length < m_length)
		{
			throw new EOFException("Truncated length field");
		}
		long len = 0;
		switch (m_style)
		{
			case 'A':
			case 'E':
				for (int i = 0; i < field.length; i++)
				{
					int b = field[i] & 0xFF;
					int digit = m_style == 'A' ? b - '0' : b - 0xF0;
					if (digit < 0 || digit > 9)
					{
						throw new IOException("Invalid digit in length field");
					}
					len = len * 10 + digit;
				}
				break;
			case 'L':
				for (int i = field.length - 1; i >= 0; i--)
				{
					len = (len << 8) | (field[i] & 0xFF);
				}
				break;
			default:
				for (int i = 0; i < field.length; i++)
				{
					len = (len << 8) | (field[i] & 0xFF);
				}
				break;
		}
		if (m_inclusive)
		{
			len -= m_length;
		}
		if (len < 0 || len > Integer.MAX_VALUE)
		{
			throw new IOException("Invalid record length " + len);
		}
		return readExactly(in, (int) len);
	}

	/**
	 * Writes one record, framed as the directive says.
	 */
	void writeRecord(OutputStream out, byte[] b, int off, int len) throws IOException
	{
		switch (m_kind)
		{
			case CRLF:
				out.write(b, off, len);
				out.write('\r');
				out.write('\n');
				break;
			case RDW:
				writeDescriptorWord(out, len + 4);
				out.write(b, off, len);
				break;
			case BDW:
				writeDescriptorWord(out, len + 8);
				writeDescriptorWord(out, len + 4);
				out.write(b, off, len);
				break;
			case MVSFTP:
				// A record longer than one block's count goes out in several blocks.
				int pos = 0;
				do
				{
					int n = Math.min(len - pos, 0xFFFF);
					out.write(pos + n == len ? EOR : 0);
					out.write(n >> 8);
					out.write(n);
					out.write(b, off + pos, n);
					pos += n;
				}
				while (pos < len);
				break;
			case LENGTH_FIELD:
				writeLengthField(out, m_inclusive ? len + m_length : len);
				out.write(b, off, len);
				break;
			default:
				out.write(b, off, len);
				break;
		}
	}

	/**
	 * Ends the output: FTP block mode marks the end of the file.
	 */
	void writeEnd(OutputStream out) throws IOException
	{
		if (m_kind == MVSFTP)
		{
			out.write(EOF);
			out.write(0);
			out.write(0);
		}
	}

	private static void writeDescriptorWord(OutputStream out, int len) throws IOException
	{
		if (len > 0xFFFF)
		{
			throw new IOException("Record of " + len + " bytes is too long for a descriptor word");
		}
		out.write(len >> 8);
		out.write(len);
		out.write(0);
		out.write(0);
	}

	private void writeLengthField(OutputStream out, long len) throws IOException
	{
		byte[] field = new byte[m_length];
		long v = len;
		if (m_style == 'A' || m_style == 'E')
		{
			for (int i = field.length - 1; i >= 0; i--)
			{
				int digit = (int) (v % 10);
				field[i] = (byte) (m_style == 'A' ? '0' + digit : 0xF0 + digit);
				v /= 10;
			}
		}
		else
		{
			for (int i = 0; i < field.length; i++)
			{
				int pos = m_style == 'L' ? i : field.length - 1 - i;
				field[pos] = (byte) v;
				v >>>= 8;
			}
		}
		if (v != 0)
		{
			throw new IOException("Record length " + len + " does not fit a length field of " + m_length + " bytes");
		}
		out.write(field);
	}
}
