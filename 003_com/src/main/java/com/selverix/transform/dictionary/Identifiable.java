/*
 * Supplies the id from which child definitions build their own ids.
 */
package com.selverix.transform.dictionary;

public interface Identifiable {
	public String getId();	
}
