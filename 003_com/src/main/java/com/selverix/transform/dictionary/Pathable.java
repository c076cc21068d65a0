/*
 * Declares a single accessor returning a path string.
 */
package com.selverix.transform.dictionary;

public interface Pathable {
	public String getPath();
}
