package com.selverix.framework.gui.busy;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * GuiResources handles GUI textual information that is read from a resource bundle.
 * The resource bundle is called gui.Gui by default. The properties file
 * contains multiple text strings for component labels and tooltips
 * that should be displayed in the user interface.
 */
public final class GuiResources
{
  public static Locale defaultLocale = Locale.getDefault();
  public static Locale fallbackLocale = Locale.US;
  private static String bundleName = "gui.Gui";
  /**
   * Loaded once for whichever locale asks first. Later calls return this same bundle whatever
   * locale they pass, and setBundleName has no effect after that.
   */
  private static ResourceBundle bundle = null;
  private static ResourceBundle emptyBundle;

  /**
   * Private empty constructor.
   */
  private GuiResources()
  {
    // empty
  }

  /**
   * Set the bundle name.
   */
  public static void setBundleName(String pathAndFileName)
  {
    bundleName = pathAndFileName;
  }

  /**
   * Parses out a text string to extract the label alone for displaying onscreen.
   * It is used to remove the mnemonic part (from the '|' on) if present in the
   * label.
   *
   * For example if the parameter were: "&File|A", then the returned String
   * would be: "&File"
   *
   * @param labelWithMnemonic a String label that possibly includes a mnemonic
   * character.
   * @return the display text label without any mnemonic character
   */
  public static String getDisplayText(String labelWithMnemonic)
  {
    if (labelWithMnemonic == null)
    {
      return null;
    }

    // The tokenizer skips empty tokens, so "|A" gives "A", and "" or "|" have no token and come
    // back unchanged.
    StringTokenizer st = new StringTokenizer(labelWithMnemonic, "|");
    if (st.hasMoreTokens())
    {
      return st.nextToken();
    }
    return labelWithMnemonic;
  }

  /**
   * Removes mnemonic and parameters from a text string in order to extract
   * the label alone. A parameter is a single character in parentheses.
   *
   * For example, if the parameter were: "Open(1)|A", then the returned String
   * would be: "Open"
   *
   * @param labelWithMnemonicAndParameters a String label that possibly includes
   * a mnemonic character and possible parameters.
   * @return the display text label without any mnemonic character nor parameters
   */
  public static String stripParameters(String labelWithMnemonicAndParameters)
  {
    String command = getDisplayText(labelWithMnemonicAndParameters);
    if (command == null)
    {
      return null;
    }

    int lparenthis = command.indexOf((int) '(');
    int rparenthis = command.indexOf((int) ')');
    // Strips only when the first ')' is two places after the first '(', with one character
    // between. "Open(1)" has them at 4 and 6 and gives "Open", while "Open(12)" comes back
    // unchanged.
    if (lparenthis != -1 && rparenthis - lparenthis == 2)
    {
      command = command.substring(0, lparenthis);
    }
    return command;
  }

  /**
   * Gets a mnemonic from a text string. The text string may contain a mnemonic
   * character associated with it, designated by being placed after the '|'.
   * Only digits and letters are accepted, letters are returned in upper case.
   *
   * For example, if the parameter were "&File|A" then the returned mnemonic
   * character would be: 'A'
   *
   * @param mnemonic the String, with optional mnemonic, that the mnemonic is
   * extracted from
   * @return the mnemonic character or 0 if there was no mnemonic found
   */
  public static int getMnemonic(String mnemonic)
  {
    if (mnemonic == null)
    {
      return 0;
    }
    int index = mnemonic.indexOf((int) '|');
    if (index >= 0 && index + 1 < mnemonic.length())
    {
      // Only the character right after the first '|' counts. "&File|a" yields 'A' (65), while "x|"
      // or "x|-" yield 0.
      char parseMnemonic = Character.toUpperCase(mnemonic.charAt(index + 1));
      if (parseMnemonic >= '0' && parseMnemonic <= '9' || parseMnemonic >= 'A' && parseMnemonic <= 'Z')
      {
        return parseMnemonic;
      }
    }
    return 0;
  }

  /**
   * Formats a text string based upon the default locale and an array of
   * parameters.
   *
   * @param key lookup into Gui.properties files
   * @param arguments parameters that are substituted within the text string
   * according to formatting regulations
   * @return the text for the default locale, formatted with the parameter
   * values substituted into the text string
   *
   * @see #format(Locale, String, Object [])
   */
  public static String format(String key, Object[] arguments)
  {
    return format(defaultLocale, key, arguments);
  }

  /**
   * Formats a text string based upon the given locale and an array of
   * parameters.
   *
   * @param locale Locale for the resource bundle
   * @param key lookup into Gui.properties files
   * @param arguments parameters that are substituted within the text string
   * according to formatting regulations
   * @return the formatted text for the specified locale
   */
  public static String format(Locale locale, String key, Object[] arguments)
  {
    String str = getString(locale, key);
    // When the key is missing, the key itself becomes the pattern. MessageFormat treats
    // apostrophes in the pattern as quotes.
    return MessageFormat.format(str, arguments);
  }

  /**
   * Retrieves a text string using a key for the default locale.
   *
   * @param key lookup into Gui.PROPERTIES file
   * @return the text for the default locale
   */
  public static String getDefaultString(String key)
  {
    return getString(defaultLocale, key);
  }

  /**
   * Retrieves a text string based upon key and the given locale. If the key
   * is not found, the key itself is returned.
   *
   * @param locale Locale for ResourceBundle
   * @param key lookup into Gui.PROPERTIES file
   * @return the key lookup string for the specified locale
   */
  public static String getString(Locale locale, String key)
  {
    String str;

    ResourceBundle resource = getBundle(locale);
    try
    {
      str = resource.getString(key);
    }
    catch (MissingResourceException mre)
    {
      System.out.println("Key not found: " + bundleName + ", " + key);
      // A missing key is logged to standard output and the key itself is returned. A null key
      // makes getString throw NullPointerException, which is not caught here.
      str = key;
    }
    return str;
  }

  /**
   * Returns the resource bundle for the default locale. Warning: this method
   * never returns the null value, and the empty bundle may be returned.
   *
   * @return the resource bundle for the default locale
   */
  public static ResourceBundle getDefaultBundle()
  {
    return getBundle(defaultLocale);
  }

  /**
   * Gets the ResourceBundle object for the given locale. The bundle is loaded
   * once and then cached. Warning: this method never returns the null value,
   * and the empty bundle may be returned.
   *
   * @param locale display language (e.g. blank for English, "de" for German)
   * @return a resource bundle for the given locale
   */
  public static ResourceBundle getBundle(Locale locale)
  {
    if (bundle == null)
    {
      try
      {
        bundle = ResourceBundle.getBundle(bundleName, locale);
      }
      catch (MissingResourceException mre)
      {
        System.out.println("GuiResource bundle not found: " + bundleName + ", " + locale);

        // The fallback locale is tried only when it differs from the requested one. Otherwise the
        // empty bundle is used at once.
        if (!locale.equals(fallbackLocale))
        {
          try
          {
            bundle = ResourceBundle.getBundle(bundleName, fallbackLocale);
          }
          catch (MissingResourceException mre2)
          {
            System.out.println("GuiResource bundle not found: " + bundleName + ", " + fallbackLocale);
            // The empty bundle is cached as the bundle, so loading is never retried and every
            // lookup falls back to the key.
            bundle = getEmptyBundle();
          }
        }
        else
        {
          bundle = getEmptyBundle();
        }
      }
    }
    return bundle;
  }

  /**
   * Returns an empty ResourceBundle for the sake of avoiding null values.
   * Every lookup in the empty ResourceBundle is treated as a missing key.
   *
   * @return empty resource bundle
   */
  public static ResourceBundle getEmptyBundle()
  {
    if (emptyBundle == null)
    {
      emptyBundle = new EmptyResourceBundle();
    }
    return emptyBundle;
  }

  /**
   * This class creates an empty bundle for the sake of avoiding null values.
   * Every lookup in it is treated as a missing key.
   */
  private static class EmptyResourceBundle extends ResourceBundle
  {
    /**
     * @see ResourceBundle#handleGetObject(String)
     */
    protected Object handleGetObject(String key) throws MissingResourceException
    {
      // Returning null makes ResourceBundle.getObject throw MissingResourceException, which
      // getString turns into the key itself.
      return null;
    }

    /**
     * @see ResourceBundle#getKeys()
     */
    public Enumeration getKeys()
    {
      return null;
    }
  }
}
