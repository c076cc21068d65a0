package com.selverix.transform.dictionary;

/**
 * Supplies the slash-separated location used in dictionary error messages.
 */
public interface PathProvider2 {
	public String getPath();
}
