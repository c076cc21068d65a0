package com.selverix.transform.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceHelper{
	/**
	 * This is captured once at class load, and setDefaultLocale replaces it.
	 */
	private static Locale dfLocale = Locale.getDefault();

	private static ResourceBundle mainBundle = null;
	private static ResourceBundle logBundle = null;
	private static ResourceBundle displayBundle = null;

	private static final String
		DEFAULT_MAIN_BUNDLE_NAME = "main";

	/** the log *.properties key */
	private static final String LOG_BUNDLE_KEY =
		"magicgate.log.properties";
	/** the display *.properties key */
	private static final String DISPLAY_BUNDLE_KEY =
		"magicgate.display.properties";
	/** the gui *.properties key */
	public static final String GUI_BUNDLE_KEY =
		"magicgate.gui.properties";

	private static Map rcMap = new HashMap(20);

	/** error message for properties file not found */
	private static final String ERROR_MESSAGE =
		"Missing properties file: ";

	/**
	 * Static initializers run in textual order, so this block must stay below the rcMap
	 * initializer that getBundle uses.
	 */
	static
	{
		init();
	}

	private static void init()
	{
		try
		{
			mainBundle =
				ResourceBundle.getBundle(DEFAULT_MAIN_BUNDLE_NAME);

			// Log and display bundle names are read from the main bundle. A missing name or bundle
			// leaves the field null instead of throwing.
			logBundle = getBundle(LOG_BUNDLE_KEY);

			displayBundle = getBundle(DISPLAY_BUNDLE_KEY);

		}
		catch (MissingResourceException mre)
		{
			// Only the main bundle can fail here. Thrown from static initialization, this makes
			// loading ResourceHelper itself fail.
			throw new RuntimeException(
				ERROR_MESSAGE + DEFAULT_MAIN_BUNDLE_NAME);
		}
	}

	/**
	 * Set default lacale as specified parameter
	 *
	 * @param Locale locale
	 */
	public static void setDefaultLocale(Locale locale)
	{
		//Set default locale
		Locale.setDefault(locale);
		// Bundles already cached, including the log and display bundles loaded at class load, keep
		// their old locale. Only bundles first loaded after this call use the new one.
		dfLocale = locale;
	}

	/**
	 * get the bundle object through bundlekey
	 * @param String bundle key
	 *
	 */

	public static final ResourceBundle getBundle(String bundleKey)
	{

		ResourceBundle rb = null;
		// A bundle that could not be loaded is stored as null, which reads back as absent, so it
		// is looked up again on every call.
		rb = (ResourceBundle)rcMap.get(bundleKey);
		if (rb == null){

			// A key absent from the main bundle gives null here and caches nothing.
			String bundleName = getValue(mainBundle, bundleKey);
			if (bundleName != null)
			{
				try
				{
					//get bundle by it's base name and locale.
					rb = ResourceBundle.getBundle(bundleName, dfLocale);
				}
				catch (MissingResourceException mre1)
				{
					//if bundle with specific locale doesn't exist,
					//then get bundle with default locale.
					try
					{
						rb = ResourceBundle.getBundle(bundleName);
					}
					catch (MissingResourceException mre2)
					{
						//ignore this exception, return null if no bundle found
						;
					}
				}
				rcMap.put(bundleKey, rb);
			}
		}
		return rb;
	}

	/**
	 * get the message through bundle object and bundle key
	 * @param ResourceBundle resource
	 * @param String key
	 *
	 */
	public static final String getValue (ResourceBundle resource, String key)
	{

		String retValue = null;

		if (resource != null)
		{
			try
			{
				// A null resource or a missing key gives null, which MsgHelper uses to detect a
				// missing message.
				retValue = resource.getString(key);
			}
			catch (MissingResourceException mre)
			{
				retValue = null;
			}
		}

		return retValue;
	}

	/**
	 * get the message through bundle object and bundle key,
	 * or the default value if it is missing
	 * @param ResourceBundle resource
	 * @param String key
	 * @param String defaultValue
	 *
	 */
	public static final String getValue (ResourceBundle resource, String key,
		String defaultValue)
	{
		String retValue = defaultValue;
		if (resource != null)
		{
			try
			{
				retValue = resource.getString(key);
			}
			catch (MissingResourceException mre)
			{
				retValue = defaultValue;
			}
		}
		return retValue;
	}

	/** @return the log bundle */
	public static final ResourceBundle getLogBundle()
	{
		return logBundle;
	}

	/** @return the display bundle */
	public static final ResourceBundle getDisplayBundle()
	{
		return displayBundle;
	}

	/** @return the gui bundle */
	public static final ResourceBundle getGUIBundle()
	{
		return getBundle(GUI_BUNDLE_KEY);
	}


	public static void main(String[] args)
		throws Exception
	{
		ResourceBundle guiBundle = ResourceHelper.getBundle(GUI_BUNDLE_KEY);
		System.out.println(guiBundle.getLocale());
		String value = getValue(guiBundle, "designerTitle");
		System.out.println("\u00d6\u00d0\u00b9\u00fa");
		System.out.println(value);
	}

}
