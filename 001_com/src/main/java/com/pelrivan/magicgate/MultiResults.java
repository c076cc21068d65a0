package com.pelrivan.magicgate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamResult;

/**
 * Multiple results. Nothing much here besides a list of paths to files that
 * have been produced.
 */
public class MultiResults extends StreamResult {

	/**
	 * Paths are kept as strings in the order they were added. Duplicates are kept.
	 */
	List results = new ArrayList();
	/**
	 * Constructor.
	 */
	public MultiResults() {
		super();
	}
	/**
	 * Constructor.
	 * @param file File
	 */
	public MultiResults(File file) {
		super(file);
	}
	/**
	 * Constructor.
	 * @param systemId String
	 */
	public MultiResults(String systemId) {
		super(systemId);
	}
	/**
	 * Add a result to this object.
	 * @param result String
	 */
	public void addResult(String result) {
		results.add(result);
	}
	/**
	 * Return the number of results.
	 * @return int
	 */
	public int getResultCount() {
		return results.size();
	}
	/**
	 * Return the nth index of this list.
	 * @param index int
	 * @return String
	 * @throws IndexOutOfBoundsException
	 */
	public String getResult(int index) throws IndexOutOfBoundsException{
		// The index is zero-based. An index outside 0 to count minus 1 throws from the list.
		return (String)results.get(index);
	}
}
