/* Stand-in for the system parameters of the maker's component framework (not available): the pool
 * of persistent storages, empty in the plain host. */
package com.selverix.framework.system.parm;

import com.selverix.framework.persistance.parm.PersistentStorageParm;

import java.util.HashMap;
import java.util.Map;

public class SystemParm
{
	private final PersistentStoragePoolParm m_pool = new PersistentStoragePoolParm();

	public PersistentStoragePoolParm getPersistentStoragePool()
	{
		return m_pool;
	}

	/**
	 * The persistent storages of the system by name.
	 */
	public static class PersistentStoragePoolParm
	{
		private final Map m_storages = new HashMap();

		/** @return the storage of that name, or null when the pool has none */
		public PersistentStorageParm getPersistentStorage(String name)
		{
			return (PersistentStorageParm) m_storages.get(name);
		}
	}
}
