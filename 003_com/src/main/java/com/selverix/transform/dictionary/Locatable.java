/*
 * Declares a single method that returns a text description.
 */
package com.selverix.transform.dictionary;

public interface Locatable {
    public String getDescription();
}
