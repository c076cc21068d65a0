/*
 * Loads the bundle "main" once at class initialization and uses its entries as pointers to other
 * bundles. getBundle takes a key, reads the bundle base name stored under it in main, loads that
 * bundle and caches it under the key. The log and display bundles are resolved this way during
 * initialization, and the GUI bundle on first request.
 */
package com.selverix.transform.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides a global properties reader.
 * This class opens and reads properties files and loads them as resources.
 */
public class ResourceManager
{
	private static Locale locale = Locale.getDefault();
	private static ResourceBundle mainBundle = null;
	private static ResourceBundle logBundle = null;
	private static ResourceBundle displayBundle = null;

	private static final String MAIN_BUNDLE = "main";
	private static final String LOG_PROPERTIES_FILE = "magicgate.log.properties";
	private static final String DISPLAY_PROPERTIES_FILE = "magicgate.display.properties";
	public static final String GUI_PROPERTIES_FILE = "magicgate.gui.properties";

	/**
	 * A failed load stores null under its key, which getBundle treats as a miss, so the load is
	 * tried again on the next call.
	 */
	private static Map bundleCache = new HashMap(20);

	/**
	 * Must stay below bundleCache, because getBundle reads that map while this block runs.
	 */
	static
	{
		loadBundles();
	}

	private final static String MISSING_FILE_MESSAGE = "Missing properties file: ";

	private static void loadBundles()
	{
		try
		{
			mainBundle = ResourceBundle.getBundle(MAIN_BUNDLE );
			logBundle = getBundle(LOG_PROPERTIES_FILE);
			displayBundle = getBundle(DISPLAY_PROPERTIES_FILE);
		}
		catch (MissingResourceException mre)
		{
			// Only the lookup of main can reach here, because getBundle catches its own
			// missing-resource exceptions.
			throw new RuntimeException(MISSING_FILE_MESSAGE + MAIN_BUNDLE);
		}
	}

	/**
	 * Sets the default locale and the locale used to load bundles.
	 * 
	 * @param l : The locale to be set
	 */
	public static void setLocale (Locale l)
	{
		Locale.setDefault (l);
		// Bundles already cached keep their old locale; only keys loaded later use the new one.
		locale = l;
	}

	public static final ResourceBundle getBundle(String resourceKey)
	{
		// first check cache
		ResourceBundle rb = null;
		rb = (ResourceBundle) bundleCache.get(resourceKey);
		if (rb == null)
		{
			// If main lacks the key, nothing is cached and null is returned.
			String resourceFile = getStringOrNull(mainBundle,resourceKey);
			if (resourceFile != null)
			{
				try
				{
					rb = ResourceBundle.getBundle(resourceFile,locale);
				}
				catch(MissingResourceException mre1)
				{
					try
					{
						// Falls back to a lookup with the JVM default locale; if that fails too,
						// rb stays null.
						rb = ResourceBundle.getBundle(resourceFile);
					}
					catch(MissingResourceException mre2)
					{
					}
				}
				bundleCache.put(resourceKey,rb);	
			}
		}
		return rb;
	}

	public static final String getStringOrNull(ResourceBundle resource, String key)
	{
		String retValue = null;
		if (resource != null)
		{
			try
			{
				retValue = resource.getString(key);
			}
			catch(MissingResourceException mre)
			{
				retValue = null;
			}
		}
		return retValue;
	}

	public static final String getStringOrDefault(ResourceBundle resource, String key, String defaultValue)
	{
		String retValue = defaultValue;
		// A null bundle or a missing key both yield defaultValue, e.g. (null, "x", "d") returns
		// "d".
		if (resource != null)
		{
			try
			{
				retValue = resource.getString(key);
			}
			catch(MissingResourceException mre)
			{
				retValue = defaultValue;
			}
		}
		return retValue;
	}

	public static final ResourceBundle getLogBundle()
	{
		return logBundle;
	}

	public static final ResourceBundle getDisplayBundle()
	{
		return displayBundle;
	}

	public static final ResourceBundle getGuiBundle()
	{
		return getBundle(GUI_PROPERTIES_FILE);
	}

	public static void main(String [] args) throws Exception
	{
		ResourceBundle guiBundle = getBundle(GUI_PROPERTIES_FILE);
		System.out.println(guiBundle.getLocale());
		
		String value = getStringOrNull(guiBundle,"designerTitle");
		System.out.println("ÖÐ¹ú");
		System.out.println(value);
	}
}
