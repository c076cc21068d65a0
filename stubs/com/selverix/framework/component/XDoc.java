/* Stand-in for the document handle of the maker's component framework (not available): a document
 * held in memory (new XDoc()) or backed by a file (new XDoc(File)), written through an output
 * stream or writer and read through an input stream, with its character encoding (UTF-8 unless
 * set) and size. Opening a memory document for output starts it anew. */
package com.selverix.framework.component;

import com.selverix.framework.exceptions.GenericRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class XDoc
{
	private final File m_file;

	private ByteArrayOutputStream m_content = null;

	private boolean m_ready = false;

	private String m_encoding = "UTF-8";

	/**
	 * A document held in memory, empty until it is written.
	 */
	public XDoc()
	{
		m_file = null;
	}

	/**
	 * A document backed by file.
	 */
	public XDoc(File file)
	{
		m_file = file;
	}

	public void setEncoding(String encoding)
	{
		m_encoding = encoding;
	}

	public String getEncoding()
	{
		return m_encoding;
	}

	/**
	 * @return true once the document holds content that can be read: a memory document after its
	 *         output was closed, a file document when its file exists
	 */
	public boolean isReadyForRead()
	{
		return m_file != null ? m_file.isFile() : m_ready;
	}

	public InputStream obtainInputStream()
	{
		if (m_file != null)
		{
			try
			{
				return new FileInputStream(m_file);
			}
			catch (IOException e)
			{
				throw new GenericRuntimeException("Cannot read XDoc " + m_file, e);
			}
		}
		synchronized (this)
		{
			return new ByteArrayInputStream(m_content == null ? new byte[0] : m_content.toByteArray());
		}
	}

	public OutputStream obtainOutputStream()
	{
		OutputStream target;
		if (m_file != null)
		{
			try
			{
				File parent = m_file.getAbsoluteFile().getParentFile();
				if (parent != null)
				{
					parent.mkdirs();
				}
				target = new FileOutputStream(m_file);
			}
			catch (IOException e)
			{
				throw new GenericRuntimeException("Cannot write XDoc " + m_file, e);
			}
		}
		else
		{
			synchronized (this)
			{
				m_content = new ByteArrayOutputStream();
				m_ready = false;
				target = m_content;
			}
		}
		return new FilterOutputStream(target)
		{
			public void write(byte[] b, int off, int len) throws IOException
			{
				out.write(b, off, len);
			}

			public void close() throws IOException
			{
				super.close();
				m_ready = true;
			}
		};
	}

	/**
	 * @return a writer in the document's encoding
	 */
	public Writer obtainWriter()
	{
		try
		{
			return new OutputStreamWriter(obtainOutputStream(), m_encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new GenericRuntimeException("Unsupported XDoc encoding " + m_encoding, e);
		}
	}

	public long getSizeInBytes()
	{
		if (m_file != null)
		{
			return m_file.length();
		}
		synchronized (this)
		{
			return m_content == null ? 0 : m_content.size();
		}
	}

	/**
	 * @return the content read in the document's encoding
	 */
	public char[] toCharArray()
	{
		try
		{
			InputStream is = obtainInputStream();
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) > 0)
				{
					bytes.write(buf, 0, n);
				}
				return new String(bytes.toByteArray(), m_encoding).toCharArray();
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException e)
		{
			throw new GenericRuntimeException("Cannot read XDoc", e);
		}
	}

	/**
	 * @return the content as text
	 */
	public String toString()
	{
		return new String(toCharArray());
	}
}
