/*
 * Supplies the path prefix to which a loop appends its ID.
 */
package com.selverix.transform.dictionary;

public interface DictionaryParent
{
	String getPath();
}
