/*
 * Gives segments their container's path, used as a prefix in error paths.
 */
package com.selverix.transform.dictionary;

public interface DictionarySegmentParent {
	public String getPath();
}
