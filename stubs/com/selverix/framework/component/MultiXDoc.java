/* Stand-in for the multi-part document of the maker's component framework (not available): each
 * obtainOutputStream(name) call starts a new part held in memory. Read as a whole, the document is
 * its parts one after the other. */
package com.selverix.framework.component;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiXDoc extends XDoc
{
	private final List m_parts = new ArrayList();

	private boolean m_closed = false;

	public MultiXDoc()
	{
		super();
	}

	/**
	 * Starts a new part; name may be null.
	 */
	public synchronized OutputStream obtainOutputStream(String name)
	{
		XDoc part = new XDoc();
		part.setEncoding(getEncoding());
		m_parts.add(part);
		return part.obtainOutputStream();
	}

	public synchronized int getCount()
	{
		return m_parts.size();
	}

	/**
	 * Ends the document: no part is added after this.
	 */
	public synchronized void close()
	{
		m_closed = true;
	}

	public synchronized boolean isReadyForRead()
	{
		return m_closed;
	}

	public synchronized InputStream obtainInputStream()
	{
		List streams = new ArrayList();
		for (int i = 0; i < m_parts.size(); i++)
		{
			streams.add(((XDoc) m_parts.get(i)).obtainInputStream());
		}
		if (streams.isEmpty())
		{
			return new ByteArrayInputStream(new byte[0]);
		}
		return new SequenceInputStream(Collections.enumeration(streams));
	}

	public synchronized OutputStream obtainOutputStream()
	{
		if (m_closed)
		{
			throw new IllegalStateException("The MultiXDoc is closed");
		}
		return obtainOutputStream(null);
	}

	public synchronized long getSizeInBytes()
	{
		long size = 0;
		for (int i = 0; i < m_parts.size(); i++)
		{
			size += ((XDoc) m_parts.get(i)).getSizeInBytes();
		}
		return size;
	}
}
