/* Stand-in for the record input stream of the maker's d2e utility library (not available): reads
 * an underlying stream record by record under an I/O directive (see IoDirective). Each
 * read(byte[]) returns the bytes of one record, or the next part of it when the buffer is smaller
 * than the record; -1 at the end of the input. */
package com.selverix.d2e.io;

import java.io.IOException;
import java.io.InputStream;

public class D2EInputStream extends InputStream
{
	private final InputStream m_in;

	private final IoDirective m_directive;

	private final String m_name;

	private byte[] m_record = null;

	private int m_pos = 0;

	D2EInputStream(InputStream in, IoDirective directive, String name)
	{
		m_in = in;
		m_directive = directive;
		m_name = name;
	}

	/**
	 * @return false at the end of the input
	 */
	private boolean fill() throws IOException
	{
		if (m_record != null && m_pos < m_record.length)
		{
			return true;
		}
		m_record = m_directive.m_kind == IoDirective.RAW ? null : m_directive.readRecord(m_in);
		m_pos = 0;
		return m_record != null;
	}

	public int read() throws IOException
	{
		if (m_directive.m_kind == IoDirective.RAW)
		{
			return m_in.read();
		}
		while (fill())
		{
			if (m_pos < m_record.length)
			{
				return m_record[m_pos++] & 0xFF;
			}
			m_record = null;
		}
		return -1;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		if (m_directive.m_kind == IoDirective.RAW)
		{
			return m_in.read(b, off, len);
		}
		if (len == 0)
		{
			return 0;
		}
		if (m_record != null && m_pos >= m_record.length)
		{
			m_record = null;
		}
		if (!fill())
		{
			return -1;
		}
		int n = Math.min(len, m_record.length - m_pos);
		System.arraycopy(m_record, m_pos, b, off, n);
		m_pos += n;
		if (m_pos >= m_record.length)
		{
			m_record = null;
		}
		return n;
	}

	public void close() throws IOException
	{
		m_in.close();
	}
}
