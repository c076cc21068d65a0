package com.selverix.framework.gui;

/**
 * Common view of any object that yields its text through getText.
 */
public interface TextHolder
{

	/**
		Get text.
		@return text returned, or what text field contains.
	 */
	public String getText();

}
