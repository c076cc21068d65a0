/*
 * Declares an entry matched by int, long or object id, with a settable usage ordinal and a
 * swap-out step that may throw IOException.
 */
package com.selverix.transform.util;

import com.selverix.transform.dictionary.Modifiable;

import java.io.IOException;

public interface PoolEntry extends Modifiable{

	public boolean intIdEquals(int id);

	public boolean longIdEquals(long id);

	public boolean objectIdEquals(Object objId);

	public int getIntId();

	public long getLongId();

	public Object getObjectId();

	public boolean canSwapOut();

	public int getUsageOrdinal();

	public void setUsageOrdinal(int n);

	public void swapOut()
		throws IOException;

}
