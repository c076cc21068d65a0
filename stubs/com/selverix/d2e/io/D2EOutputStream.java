/* Stand-in for the record output stream of the maker's d2e utility library (not available): each
 * write(byte[], int, int) call writes one record to the underlying stream, framed under an I/O
 * directive (see IoDirective). */
package com.selverix.d2e.io;

import java.io.IOException;
import java.io.OutputStream;

public class D2EOutputStream extends OutputStream
{
	private final OutputStream m_out;

	private final IoDirective m_directive;

	private final String m_name;

	private boolean m_closed = false;

	D2EOutputStream(OutputStream out, IoDirective directive, String name)
	{
		m_out = out;
		m_directive = directive;
		m_name = name;
	}

	/**
	 * Writes a record of one byte.
	 */
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		m_directive.writeRecord(m_out, b, off, len);
	}

	public void flush() throws IOException
	{
		m_out.flush();
	}

	public void close() throws IOException
	{
		if (!m_closed)
		{
			m_closed = true;
			m_directive.writeEnd(m_out);
			m_out.close();
		}
	}
}
