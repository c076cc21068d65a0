/*
 * Declares a lookup that turns a key into its translated text.
 */
package com.selverix.framework.gui;

public interface Translator
{
	public String translate(String key);
}
