/*
 * Gives an element the base path that its getPath extends.
 */
package com.selverix.transform.dictionary;

public interface SwiftDictionaryElementParent
{
	String getPath();
}
