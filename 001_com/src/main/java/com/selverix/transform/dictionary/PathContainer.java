package com.selverix.transform.dictionary;

/**
 * Node whose path prefixes its children's paths.
 */
public interface PathContainer {
	public String getPath(); // Returns hierarchical path to this node.
}
