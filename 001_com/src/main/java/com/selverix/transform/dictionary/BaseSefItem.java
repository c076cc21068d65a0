/*
 * Abstract Modifiable base that keeps a DictionaryPath in a protected field and returns it
 * unchanged; it stays null until something assigns it.
 */
package com.selverix.transform.dictionary;

public abstract class BaseSefItem implements Modifiable
  {
  protected DictionaryPath info;

  public DictionaryPath getInfo()
    {
    return info;
    }

  }
