/*
 * Gives a nested loop the base path that its getPath extends.
 */
package com.selverix.transform.dictionary;

public interface SwiftDictionaryLoopParent
{
	String getPath();
}
