/* Stand-in for the licence store of the maker's compliance library (not available). It ALWAYS
 * REFUSES: no licence store is available in this build, so every load fails with a plain message,
 * there is never licence data, and no product, core or job is licensed. No file, key, setting, date
 * or class changes that. */
package com.selverix.framework.compliance;

import java.security.MessageDigest;

public final class LicenseLoader
{
	/** The message of every failed load. */
	public static final String NO_LICENCE_STORE = "No licence store is available in this build; the licence cannot be loaded.";

	/** Always true: every load fails. */
	public static boolean loadFailed = true;

	/** The reason of the last failed load. */
	public static String loadErrorMessage = NO_LICENCE_STORE;

	/** The products a licence may grant; none of them is ever licensed here. */
	public static final ProductDefinition[] productDefinitions =
	{
		new ProductDefinition(0, "Product 0"),
		new ProductDefinition(1, "Product 1"),
		new ProductDefinition(2, "Data Generator"),
		new ProductDefinition(3, "Data Transform")
	};

	private LicenseLoader()
	{
	}

	/**
	 * Fails: the licence at licensePath is not read, as no licence store is available.
	 */
	public static void loadLicense(String licensePath)
	{
		loadFailed = true;
		loadErrorMessage = NO_LICENCE_STORE + " (" + licensePath + ")";
	}

	/**
	 * @return null: no licence data can be loaded
	 */
	public static Object[] loadLicenseData()
	{
		loadFailed = true;
		return null;
	}

	/**
	 * @return null: no licence is loaded
	 */
	public static Object[] getLicenseData()
	{
		return null;
	}

	public static boolean isLicenseLoaded()
	{
		return false;
	}

	public static int getLicensedCores()
	{
		return 0;
	}

	public static int getMaxRunningJobs()
	{
		return 0;
	}

	public static int getMaxRunningJobsOverCores()
	{
		return 0;
	}

	/**
	 * @return the state of the licence store, for printing
	 */
	public static String x()
	{
		return loadErrorMessage;
	}

	/**
	 * Feeds data into digest: strings as UTF-8, byte arrays as they are, arrays element by element
	 * and anything else by its string form; nulls add nothing.
	 */
	public static void updateDigest(MessageDigest digest, Object data)
	{
		if (data == null)
		{
			return;
		}
		if (data instanceof byte[])
		{
			digest.update((byte[]) data);
		}
		else if (data instanceof Object[])
		{
			Object[] array = (Object[]) data;
			for (int i = 0; i < array.length; i++)
			{
				updateDigest(digest, array[i]);
			}
		}
		else
		{
			try
			{
				digest.update(data.toString().getBytes("UTF-8"));
			}
			catch (java.io.UnsupportedEncodingException e)
			{
				throw new IllegalStateException(e.toString());
			}
		}
	}

	/**
	 * A product that a licence may grant. Without a licence store none is licensed.
	 */
	public static final class ProductDefinition
	{
		private final int m_index;

		private final String m_productName;

		ProductDefinition(int index, String productName)
		{
			m_index = index;
			m_productName = productName;
		}

		public int getIndex()
		{
			return m_index;
		}

		public String getProductName()
		{
			return m_productName;
		}

		public boolean isLicensed()
		{
			return false;
		}

		public String[] getComponents()
		{
			return new String[0];
		}

		public String getStatusText()
		{
			return "not licensed: " + loadErrorMessage;
		}
	}
}
