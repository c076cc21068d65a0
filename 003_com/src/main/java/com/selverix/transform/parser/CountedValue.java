package com.selverix.transform.parser;

import com.selverix.transform.util.TextUtils;

/**
 * A text value together with its occurrence count and index.
 */
public class CountedValue
{
  public String text;
  public int occurrence;
  public int index;
  public char escape;

  /**
   * The stored occurrence is one more than the argument, so passing 0 stores 1.
   */
  public CountedValue(char escape, String text, int occurrence, int index)
  {
      this.occurrence = ++occurrence;
      this.index=index;
      this.text=text;
      this.escape=escape;
  }

  /**
   * Returns the unescaped text associated with this value.
   */
  public String getText()
  {
    // An escape of 0 means the text is returned unchanged.
    if (escape != 0)
    {
      return TextUtils.unescape(escape, text);
    }
    else
    {
      return text;
    }
  }

  /**
   * Returns a string representation of this value and its occurrence.
   */
  public String toString()
  {
    return new StringBuffer().append(getText()).append("(").append(occurrence).append(")").toString();
  }
}
