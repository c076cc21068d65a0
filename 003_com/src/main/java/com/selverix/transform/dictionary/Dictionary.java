/*
 * Empty marker interface with no methods, implemented by Hl7Dictionary.
 */
package com.selverix.transform.dictionary;

public interface Dictionary {
}
