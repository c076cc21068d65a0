/*
 * Supplies the path that child loops extend with "/" and their id.
 */
package com.selverix.transform.dictionary;

public interface EDIDictionaryLoopParent {

  String getPath ();

}
