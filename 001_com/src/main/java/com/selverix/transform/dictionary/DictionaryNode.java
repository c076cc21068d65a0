/*
 * Any dictionary node that can report its slash-separated path.
 */
package com.selverix.transform.dictionary;

public interface DictionaryNode
{
	String getPath();
}
