/*
 * Declares one method through which an implementer supplies a description string.
 */
package com.selverix.transform.dictionary;

public interface Describable {

    public String getDescription();

}
