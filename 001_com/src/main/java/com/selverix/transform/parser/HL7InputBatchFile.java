package com.selverix.transform.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HL7InputBatchFile
{
	/* file header */
	private HL7InputHeader fhs;

	/* list of batches */
	private List batches;

	/* file tail */
	private HL7InputSegment fts;

	/* cache */
	private List inputSegments;

	/* parser */
	private HL7Parser parser;

	/*
	 * index used to free memory - it will store the index at which current cache
	 * starts
	 */
	private int lastIndex = 0;

	/* used to free memory - it will store last cache length */
	private int lastLen = 0;

	/**
	 * An FHS header is consumed and becomes cache entry 0, with lastLen 1. A leading MSH instead
	 * reads the first batch into the cache at once.
	 */
	public HL7InputBatchFile(HL7Parser parser) throws IOException, HL7InputException
	{
		this.parser = parser;
		String segment;
		inputSegments = new ArrayList();
		segment = parser.peekLine();
		if (segment != null)
			if (segment.startsWith("FHS"))
			{
				parser.discardPeek();
				fhs = new HL7InputHeader(segment);
			}
			else if (segment.startsWith("MSH"))
				// this will force message to be read and appended to cache
				hasNext(0);
		if (fhs != null)
		{
			inputSegments.add(fhs);
			lastLen = 1;
		}
	}

	public HL7InputHeader getHeader()
	{
		return fhs;
	}

	public HL7InputSegment getTailer()
	{
		return fts;
	}

	/**
	 * Appends the next batch, or the FTS tail, to the cache and returns true if anything was read.
	 * The index argument is not used, and any exception is rethrown as an IllegalStateException.
	 */
	public boolean hasNext(int index)
	{
		boolean ret = false;
		try
		{
			String segment = parser.peekLine();
			if (segment != null)
			{
				if (segment.startsWith("FTS"))
				{
					parser.discardPeek();
					fts = new HL7InputSegment(fhs == null ? new HL7InputHeader() : fhs, segment);
					inputSegments.add(fts);
				}
				else
				{
					// read next batch and append it to cache
					HL7InputBatch batch = new HL7InputBatch(parser);
					// Only the batch of the current window is held, like its segments below.
					batches = new ArrayList();
					batches.add(batch);
					inputSegments.addAll(batch.getSegments());
					// Slots of the batch read before this one are set to null rather than removed,
					// so indices held by callers stay valid. For example, with FHS at 0, batch A
					// at 1-4 and batch B appended at 5-9, A's slots 1-4 are cleared. A batch
					// starting at index 0 is never cleared.
					if (lastIndex > 0)
						for (int i = lastIndex; i < lastLen; i++)
							inputSegments.set(i, null);
					lastIndex = lastLen;
					lastLen = inputSegments.size();
				}
				ret = true;
			}
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Failed to read next batch", ex);
		}
		return ret;
	}

	public List getSegments()
	{
		return inputSegments;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int indent)
	{
		StringBuffer sb = new StringBuffer();

		if (fhs != null)
			sb.append("\n").append(fhs.toString(indent));
		if (batches != null)
			for (Iterator iter = batches.iterator(); iter.hasNext();)
			{
				HL7InputBatch batch = (HL7InputBatch) iter.next();
				sb.append("\n").append(batch.toString(indent));
			}
		if (fts != null)
			sb.append("\n").append(fts.toString(indent));
		return sb.toString();
	}
}
