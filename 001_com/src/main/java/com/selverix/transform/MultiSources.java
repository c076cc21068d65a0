package com.selverix.transform;

import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Subtype of SAX2 InputSource that can hold multiple sources.
 * <p>Here the only requirement is that the collection implements
 * Map. </p>
 */
public class MultiSources extends InputSource {
	Map sources;
	public MultiSources (Map sources) {
		// Keeps the caller's map itself, so later changes to it are seen here.
		this.sources = sources;
	}
	public Map getSources() {
		return sources;
	}
}
