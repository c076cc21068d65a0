package com.selverix.transform.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

//
// A management structure for a pool of resources.  This is to be used with
// PoolEntry objects.
//
public class ResourcePool
{
	// Constructor
	public ResourcePool(int maxSize)
	{
		m_maxSize = maxSize;
	}

	// Initializer
	public void init(int maxSize)
	{
		m_maxSize = maxSize;
	}

	// Methods to find an entry in the pool given the id to look for.
	// The indexWrap parameter is an optional instance of
	// IntWrap.  This is to be used when this data structure
	// is to maintain a parallel structure to this list of entries.
	// If indexWrap is non-null, it is set to the index into this
	// list for the found entry.
	//
	public PoolEntry findEntryByIntId(IntWrap indexWrap, int id)
	{
		PoolEntry poolEntry = null;
		// This is a linear scan where the first matching entry wins. A hit refreshes that entry's
		// ordinal, making it the most recently used.
		for (int index=0; index < m_vPoolEntries.size(); ++index)
		{
			poolEntry = (PoolEntry) m_vPoolEntries.elementAt(index);
			if (poolEntry.intIdEquals(id))
			{
				poolEntry.setUsageOrdinal(incrementNextOrdinal());
				if (indexWrap != null)
					indexWrap.value = index;
				return poolEntry;
			}
		}
		return null;
	}

	public PoolEntry findEntryByLongId(IntWrap indexWrap, long id)
	{
		PoolEntry poolEntry = null;
		// Same as findEntryByIntId, but matching with longIdEquals.
		for (int index=0; index < m_vPoolEntries.size(); ++index)
		{
			poolEntry = (PoolEntry) m_vPoolEntries.elementAt(index);
			if (poolEntry.longIdEquals(id))
			{
				poolEntry.setUsageOrdinal(incrementNextOrdinal());
				if (indexWrap != null)
					indexWrap.value = index;
				return poolEntry;
			}
		}
		return null;
	}

	public PoolEntry findEntryByObjectId(IntWrap indexWrap, Object objId)
	{
		PoolEntry poolEntry = null;
		// Same as findEntryByIntId, but matching with objectIdEquals.
		for (int index=0; index < m_vPoolEntries.size(); ++index)
		{
			poolEntry = (PoolEntry) m_vPoolEntries.elementAt(index);
			if (poolEntry.objectIdEquals(objId))
			{
				poolEntry.setUsageOrdinal(incrementNextOrdinal());
				if (indexWrap != null)
					indexWrap.value = index;
				return poolEntry;
			}
		}
		return null;
	}

	//
	// Method to remove the least-recently-used entry in the list.
	// If there is no entry that can be swapped out, null is returned.
	// If the list is not at max entries yet,
	// no attempt is made to remove the LRU.
	//
	public PoolEntry removeLRUEntry()
		throws IOException
	{
		// This starts above every ordinal handed out, so any swappable entry qualifies. The strict
		// < gives ties to the lowest index.
		int lowestUsageOrder = m_nextUsageOrdinal;
		int lowestIndex = -1;
		// Nothing is evicted below capacity. If init lowers maxSize under the current count,
		// eviction still happens.
		if (m_vPoolEntries.size() < m_maxSize)
			return null;
		for (int index=0; index<m_vPoolEntries.size(); ++index)
		{
			PoolEntry poolEntry = (PoolEntry) m_vPoolEntries.elementAt(index);
			if (poolEntry.canSwapOut() &&
				poolEntry.getUsageOrdinal() < lowestUsageOrder)
			{
				lowestIndex = index;
				lowestUsageOrder = poolEntry.getUsageOrdinal();
			}
		}

		if (lowestIndex == -1)
			return null;

		PoolEntry poolEntry = (PoolEntry) m_vPoolEntries.elementAt(lowestIndex);
		// swapOut runs before removal, so if it throws IOException the entry stays in the pool.
		poolEntry.swapOut();
		m_vPoolEntries.removeElementAt(lowestIndex);
		return poolEntry;
	}

	//
	// Method to add an entry to the pool.  The new entry will be
	// most recently used, so assign it an ordinal number greater
	// than any other entry.
	//
	public void addEntry (PoolEntry entry)
	{
		entry.setUsageOrdinal(incrementNextOrdinal());
		m_vPoolEntries.addElement(entry);
	}

	//
	// Method to zero each usage ordinal.  This is used when the
	// next usage ordinal wraps around at its max value.
	//
	private void zeroAllOrdinals()
	{
		for (int index=0; index<m_vPoolEntries.size(); ++index)
		{
			PoolEntry poolEntry =
				(PoolEntry) m_vPoolEntries.elementAt(index);
			poolEntry.setUsageOrdinal(0);
		}
	}

	//
	// Method to increment next usage ordinal and return the previous
	// value.  If it is already at max value, all ordinals are zeroed
	// and counting restarts.
	//
	public int incrementNextOrdinal()
	{
		// At the limit every ordinal is reset to 0 and counting restarts at 1. This call then
		// returns 0, so all entries tie until they are used again.
		if (m_nextUsageOrdinal == Integer.MAX_VALUE)
		{
			m_nextUsageOrdinal = 1;
			zeroAllOrdinals();
		}
		else
		{
			++m_nextUsageOrdinal;
		}
		// This returns the value before the increment: from 5 the field becomes 6 and 5 is
		// returned. The first entry ever stamped gets 0.
		return m_nextUsageOrdinal - 1;
	}

	//
	// Method to return "true" if the pool has reached its max size.
	//
	public boolean isFull()
	{
		if (m_vPoolEntries.size() >= m_maxSize)
			return true;
		return false;
	}

	//
	// Method to remove all entries from the pool.
	//
	public void emptyAll()
	{
		m_vPoolEntries.removeAllElements();
	}

	//
	// Method to return an enumeration of all entries.
	//
	public Enumeration getEnum()
	{
		return m_vPoolEntries.elements();
	}

	//
	// Get the entry at the given offset
	//
	public PoolEntry getEntryAt(int offset)
	{
		return (PoolEntry) m_vPoolEntries.elementAt(offset);
	}

	//
	// Method to remove entry at given offset.
	//
	public void removeEntryAt(int offset)
	{
		m_vPoolEntries.removeElementAt(offset);
	}

	//
	// Method to return number of entries.
	//
	public int getNumEntries()
	{
		return m_vPoolEntries.size();
	}

	//
	// Method to return max entries value.
	//
	public int getMaxEntries()
	{
		return m_maxSize;
	}

	//
	// Instance data
	//
	private int m_maxSize = 10;
	private int m_nextUsageOrdinal = 0;
	private Vector m_vPoolEntries = new Vector();
}
