/*
 * Supplies the id that children prefix to their own ids, as EdiLoop.getId does.
 */
package com.selverix.transform.dictionary;

public interface PathSource {
	public String getId();
}
