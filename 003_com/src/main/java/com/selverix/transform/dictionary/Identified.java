/*
 * Gives access to an item's tag and its unique identifier.
 */
package com.selverix.transform.dictionary;

public interface Identified {
    public String getTag();
    public String getUniqueId();
}
