package com.selverix.transform;

import java.io.File;
import java.io.InputStream;

/**
 * A special subtype of MultiResults used to write results to
 * a specific file.
 */
public final class MultiFileResults extends MultiResults
{

	/**
	 * Create a new MultiFileResults for the file
	 * given by the file object.
	 */
	public MultiFileResults (File file) {
		// Results still collect in memory through addResult; the file is only recorded as the
		// system ID.
		super (file);
	}
	/**
	 * Setting an InputStream is never used for
	 * file based results.  Do nothing.
	 */
	public void setInputStream (InputStream inputStream) {}
}
