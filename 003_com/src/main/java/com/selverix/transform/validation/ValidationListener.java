/*
 * Callback contract through which field values and records reach a validator; ValidationHandler
 * implements it.
 */
package com.selverix.transform.validation;

import com.selverix.transform.util.flatdata.Model;

import org.xml.sax.Attributes;

public interface ValidationListener
{
  public abstract void validateElement(String tagName,
                                      String data, Model model, Attributes attrs) throws ValidationException2;

  public abstract void validateModel(Model model, boolean indexAscend) throws ValidationException2;
}
