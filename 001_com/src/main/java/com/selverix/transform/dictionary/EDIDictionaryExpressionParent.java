/*
 * Lets a dictionary node hand expression ids to condition evaluation.
 */
package com.selverix.transform.dictionary;

import java.util.List;

public interface EDIDictionaryExpressionParent {

  List getExpressionIds ();
}
