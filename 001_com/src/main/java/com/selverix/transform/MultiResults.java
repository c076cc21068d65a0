package com.selverix.transform;

import com.selverix.framework.component.XDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamResult;

/**
 * Subtype of StreamResult allowing an ContentHandler client to obtain
 * multiple results from a single Transformation.
 *
 *<p>Each result, a String or XDoc, is obtained with a separate
 * call to {@link #getResult(int)} or {@link #getResultAsString(int)}.</p>
 */
public class MultiResults extends StreamResult {
	/**
	 * Results are kept in the order added and may be any object, typically a String or an XDoc.
	 */
	List results;
	public MultiResults () {
		results = new ArrayList ();
	}
	public MultiResults (File file) {
		super (file);
		results = new ArrayList ();
	}
	public MultiResults (String systemId) {
        super (systemId);
        results = new ArrayList ();
	}
	/**
	 * Method called by ContentHandler clients to add a result to this class's result collection.
	 */
	public void addResult (Object result) {
		results.add (result);
	}
	/**
	 * Get the number of results collected.
	 */
	public int getResultCount () {
		return results.size ();
	}
	/**
	 * Get a specific result.
	 */
	public Object getResult (int resultOrdinal) throws IndexOutOfBoundsException {
		// Ordinals are zero-based in addResult order; an out-of-range ordinal throws
		// IndexOutOfBoundsException.
		return results.get (resultOrdinal);
	}
	/**
	 * Convenience method to convert a returned XDoc result, if it is in fact a result,
	 * into a String result.
	 */
	public String getResultAsString (int resultOrdinal) throws IndexOutOfBoundsException {
		String ret;
		// Non-XDoc results go through toString, so a null entry throws NullPointerException.
		Object result = results.get (resultOrdinal);
		if (result instanceof XDoc)
			ret = new String(((XDoc)result).toCharArray ());
		else
			ret = result.toString ();
		return ret;
	}
}
