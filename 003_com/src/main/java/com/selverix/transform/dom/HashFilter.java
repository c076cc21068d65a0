/*
 * Accepts every element and hashes the old hash's decimal text with the suffix appended.
 */
package com.selverix.transform.dom;

import org.w3c.dom.Element;

public class HashFilter extends BooleanSetting {

	String suffix;

	public HashFilter (String suffix) {
		this.suffix = suffix;
	}

	public boolean accepts (Element element) {
		return true;
	}

	/**
	 * For example, 12 with suffix "a" gives the hash of "12a".
	 */
	public Integer computeHash (Integer oldHash) {
		return new Integer((oldHash + suffix).hashCode());
	}

}
