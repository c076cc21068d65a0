/*
 * Lets a segment's owner supply the path that prefixes the segment's own path in dictionary error
 * messages.
 */
package com.selverix.transform.dictionary;

public interface SwiftDictionarySegmentParent {
	/**
	 * A segment builds its path as this value plus "/" and its ID.
	 */
	public String getPath();
}
